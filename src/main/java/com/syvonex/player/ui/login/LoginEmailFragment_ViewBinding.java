/*
 * View binding for LoginEmailFragment. The constructor finds each required view in source by id,
 * writes it into the fragment's package-private fields, and attaches debouncing click listeners to
 * the Facebook sign-up button, the login button and the reset link. Each listener forwards to
 * onViewClicked. unbind reverses this: it nulls the fields and detaches the three listeners, and
 * it may be called only once.
 */
package com.syvonex.player.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;

public class LoginEmailFragment_ViewBinding implements Unbinder {
  private LoginEmailFragment target;

  /**
   * The three clickable views are held here so unbind can remove their listeners after the
   * target's fields are cleared.
   */
  private View signUpWithFacebookView;

  private View loginButtonView;

  private View resetPasswordView;

  public LoginEmailFragment_ViewBinding(final LoginEmailFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception that uses this description when the id is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.sign_up_with_facebook, "field 'signUpWithFacebook' and method 'onViewClicked'");
    target.signUpWithFacebook = Utils.castView(view, R.id.sign_up_with_facebook, "field 'signUpWithFacebook'", Button.class);
    signUpWithFacebookView = view;
    // Each debounced click passes the clicked view, so onViewClicked tells the buttons apart by
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.labelOr = Utils.findRequiredViewAsType(source, R.id.label_or, "field 'labelOr'", TextView.class);
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.email_input, "field 'emailInput'", CustomEditText.class);
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.password_input, "field 'passwordInput'", CustomEditText.class);
    view = Utils.findRequiredView(source, R.id.login_button, "field 'loginButton' and method 'onViewClicked'");
    target.loginButton = Utils.castView(view, R.id.login_button, "field 'loginButton'", Button.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_password, "field 'resetPasswordButton' and method 'onViewClicked'");
    target.resetPasswordButton = Utils.castView(view, R.id.reset_password, "field 'resetPasswordButton'", TextView.class);
    resetPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rootScrollView = Utils.findRequiredViewAsType(source, R.id.root_scroll_view, "field 'rootScrollView'", ScrollView.class);
    target.poweredBy = Utils.findRequiredView(source, R.id.powered_by_logo, "field 'poweredBy'");
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginEmailFragment target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signUpWithFacebook = null;
    target.labelOr = null;
    target.emailInput = null;
    target.passwordInput = null;
    target.loginButton = null;
    target.resetPasswordButton = null;
    target.rootScrollView = null;
    target.poweredBy = null;
    target.text = null;

    // Listeners are removed so the views no longer hold references back to the fragment.
    signUpWithFacebookView.setOnClickListener(null);
    signUpWithFacebookView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    resetPasswordView.setOnClickListener(null);
    resetPasswordView = null;
  }
}
