/*
 * Binds SignUpFragment's views by id into its fields and routes clicks on the facebook button,
 * country field and sign-up button to onViewClicked, each through a DebouncingOnClickListener. The
 * constructor must run on the inflated root before the fragment reads any bound field. unbind
 * nulls those fields and detaches the three listeners, and a second call throws.
 */
package com.syvonex.player.ui.login;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;

public class SignUpFragment_ViewBinding implements Unbinder {
    private SignUpFragment target;

    /**
     * The three clickable views are kept only so unbind can remove their click listeners.
     */
    private View signUpWithFacebookView;

    private View countryInputView;

    private View signUpButtonView;

    public SignUpFragment_ViewBinding(final SignUpFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the layout, with the given description
        // in the message, so a missing view fails at bind time rather than on first use.
        view = Utils.findRequiredView(source, R.id.sign_up_with_facebook, "field 'signUpWithFacebook' and method 'onViewClicked'");
        target.signUpWithFacebook = Utils.castView(view, R.id.sign_up_with_facebook, "field 'signUpWithFacebook'", Button.class);
        signUpWithFacebookView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.labelOr = Utils.findRequiredViewAsType(source, R.id.label_or, "field 'labelOr'", TextView.class);
        target.nameInput = Utils.findRequiredViewAsType(source, R.id.name_input, "field 'nameInput'", CustomEditText.class);
        target.emailInput = Utils.findRequiredViewAsType(source, R.id.email_input, "field 'emailInput'", CustomEditText.class);
        target.passwordInput = Utils.findRequiredViewAsType(source, R.id.password_input, "field 'passwordInput'", CustomEditText.class);
        target.confirmPasswordInput = Utils.findRequiredViewAsType(source, R.id.confirm_password_input, "field 'confirmPasswordInput'", CustomEditText.class);
        view = Utils.findRequiredView(source, R.id.country_input, "field 'countryInput' and method 'onViewClicked'");
        target.countryInput = Utils.castView(view, R.id.country_input, "field 'countryInput'", CustomEditText.class);
        countryInputView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.termAccepted = Utils.findRequiredViewAsType(source, R.id.term_accepted, "field 'termAccepted'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.sign_up_button, "field 'signUpButton' and method 'onViewClicked'");
        target.signUpButton = Utils.castView(view, R.id.sign_up_button, "field 'signUpButton'", Button.class);
        signUpButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.termsInfo = Utils.findRequiredViewAsType(source, R.id.terms_info, "field 'termsInfo'", TextView.class);
    }

    @Override
    public void unbind() {
        SignUpFragment target = this.target;
        // target is cleared first, so a repeated unbind is reported instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.signUpWithFacebook = null;
        target.labelOr = null;
        target.nameInput = null;
        target.emailInput = null;
        target.passwordInput = null;
        target.confirmPasswordInput = null;
        target.countryInput = null;
        target.termAccepted = null;
        target.signUpButton = null;
        target.termsInfo = null;

        // Listeners are removed because they capture the fragment and would keep it reachable
        // through the views.
        signUpWithFacebookView.setOnClickListener(null);
        signUpWithFacebookView = null;
        countryInputView.setOnClickListener(null);
        countryInputView = null;
        signUpButtonView.setOnClickListener(null);
        signUpButtonView = null;
    }
}
