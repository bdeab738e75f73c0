/*
 * Butter Knife binding for EnterNewPasswordFragment. It assigns the two password fields and the
 * change-password button from the root view, and it routes button clicks to onViewClicked through
 * a debouncing listener. unbind nulls those fields and removes the listener, and it is allowed
 * only once.
 */
package com.syvonex.player.ui.login;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;

public class EnterNewPasswordFragment_ViewBinding implements Unbinder {
    private EnterNewPasswordFragment target;

    private View viewChangePassword;

    public EnterNewPasswordFragment_ViewBinding(final EnterNewPasswordFragment target, View source) {
        this.target = target;

        View view;
        target.passwordInput = Utils.findRequiredViewAsType(source, R.id.password_input, "field 'passwordInput'", CustomEditText.class);
        target.confirmPasswordInput = Utils.findRequiredViewAsType(source, R.id.confirm_password_input, "field 'confirmPasswordInput'", CustomEditText.class);
        // One lookup serves both the button field and its click handler, and a missing id names
        // both uses in the message.
        view = Utils.findRequiredView(source, R.id.change_password, "field 'changePassword' and method 'onViewClicked'");
        target.changePassword = Utils.castView(view, R.id.change_password, "field 'changePassword'", Button.class);
        viewChangePassword = view;
        // Butter Knife's debouncing listener drops repeat taps that arrive before the current
        // click is handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        EnterNewPasswordFragment target = this.target;
        // A second unbind throws here, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.passwordInput = null;
        target.confirmPasswordInput = null;
        target.changePassword = null;

        // The stored view is needed because the fragment's button field has just been nulled.
        viewChangePassword.setOnClickListener(null);
        viewChangePassword = null;
    }
}
