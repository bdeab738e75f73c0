/*
 * View binding for ResetPasswordActivity. The constructor finds the email field, the reset button
 * and the root layout by id and assigns them. It routes debounced button clicks to resetPassword.
 * unbind nulls those fields and detaches the listener, and a second call throws.
 */
package com.syvonex.player.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class ResetPasswordActivity_ViewBinding implements Unbinder {
  private ResetPasswordActivity target;

  /**
   * Kept so unbind can clear its listener after the target field is nulled.
   */
  private View resetPasswordView;

  public ResetPasswordActivity_ViewBinding(final ResetPasswordActivity target, View source) {
    this.target = target;

    View view;
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.email_input, "field 'emailInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.reset_password, "field 'resetPassword' and method 'resetPassword'");
    target.resetPassword = Utils.castView(view, R.id.reset_password, "field 'resetPassword'", Button.class);
    resetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetPassword();
      }
    });
    target.activityStart = Utils.findRequiredViewAsType(source, R.id.activity_start, "field 'activityStart'", ConstraintLayout.class);
  }

  @Override
  public void unbind() {
    ResetPasswordActivity target = this.target;
    // Guards against a second unbind, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailInput = null;
    target.resetPassword = null;
    target.activityStart = null;

    resetPasswordView.setOnClickListener(null);
    resetPasswordView = null;
  }
}
