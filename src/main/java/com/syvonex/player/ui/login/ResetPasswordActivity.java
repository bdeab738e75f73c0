/*
 * Activity that asks for an email, validates it, and sends a password-reset request through
 * SendEmailForResetPresenter while a cancellable spinner is shown. Cancelling the spinner cancels
 * the request. On success it tracks the event and opens EnterCodeActivity with the email; on a
 * message it hides the spinner and shows the text. After the first attempt, edits re-validate the
 * field, and that flag is saved and restored. It uses the unbinder, messageDisplay, commonFactory
 * and isLoginVisible it inherits.
 */
package com.syvonex.player.ui.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvonex.player.R;
import com.syvonex.player.core.api.model.password.reset.SendEmailForResetData;

import app.login.SendEmailForResetPresenter;
import app.login.SendEmailForResetView;
import app.setup.NetworkAwareActivity;
import app.util.ClickThrottle;
import app.util.ValidationUtils;

public class ResetPasswordActivity extends NetworkAwareActivity implements SendEmailForResetView {

    @BindView(R.id.email_input)
    EditText emailInput;
    @BindView(R.id.reset_password)
    Button resetPassword;
    @BindView(R.id.activity_start)
    ConstraintLayout activityStart;
    private TextWatcher emailTextWatcher;
    /**
     * False until the first reset click; saved under "use_interactive_highlight".
     */
    private boolean interactiveHighlight = false;
    /**
     * Created on the first send and reused afterwards with new data; destroyed in onDestroy.
     */
    private SendEmailForResetPresenter resetPasswordTask;
    /**
     * sendResetEmail does nothing unless isClickAllowed lets the click through.
     */
    private ClickThrottle clickThrottle = new ClickThrottle(500);

    /**
     * Replaced on each showProgress(true); dismissed and nulled in onDestroy.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_login);
        unbinder = ButterKnife.bind(this);
        emailTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                revalidateIfInteractive();
            }
        };
        emailInput.addTextChangedListener(emailTextWatcher);
    }

    @OnClick(R.id.reset_password)
    void resetPassword() {

        // Set before the checks, so edits re-validate even if this attempt fails.
        interactiveHighlight = true;
        if (isLoginVisible()) {

            // An invalid email shows the email error toast and sends nothing.
            if (validateEmail()) {
                sendResetEmail();
            } else {
                messageDisplay.setGravityOffset(R.string.error_input_email_not_valid, Toast.LENGTH_LONG, 0, 0.08f);
            }
        } else {
            messageDisplay.setGravityOffset(R.string.error_network_not_available_message, Toast.LENGTH_LONG, 1, 0.08f);
        }
    }

    @Override
    protected void onDestroy() {
        emailInput.removeTextChangedListener(emailTextWatcher);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Stops the presenter so it does not call back into a destroyed activity.
        if (resetPasswordTask != null) {
            resetPasswordTask.destroy();
        }
        super.onDestroy();
    }

    /**
     * With show true, any visible dialog is dismissed and a new spinner is built; back-press
     * cancellation cancels the request, while outside touches do not cancel. A null message falls
     * back to login_start_connecting. With show false, the dialog is only dismissed, and the
     * reference is kept.
     */
    private void showProgress(boolean show, String message) {

        if (show) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (resetPasswordTask != null) {
                        resetPasswordTask.cancelRequest();
                    }
                }
            });
            if (message != null) {
                progressDialog.setMessage(message);
            } else {
                progressDialog.setMessage(getString(R.string.login_start_connecting));
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


    private boolean validateEmail() {
        boolean isEmailValidate = true;
        // The activated state marks the field as invalid.
        if (!ValidationUtils.isValidEmail(emailInput.getText().toString())) {
            markEmailInvalid(emailInput);
            isEmailValidate = false;

        } else {
            markEmailValid(emailInput);
        }
        return isEmailValidate;
    }

    /**
     * Does nothing unless the throttle allows it. Otherwise it shows the spinner and then starts
     * the presenter, either updated with the new email or newly created on first use.
     */
    private void sendResetEmail() {
        if (clickThrottle.isClickAllowed()) {
            showProgress(true, null);
            String email = emailInput.getText().toString();
            SendEmailForResetData data = new SendEmailForResetData(email);
            if (resetPasswordTask != null) {
                resetPasswordTask.setData(data);
            } else {
                resetPasswordTask = new SendEmailForResetPresenter(commonFactory, this, data);
            }
            resetPasswordTask.start();
        }
    }

    private void markEmailInvalid(EditText titleControl) {
        titleControl.setActivated(true);
    }

    private void markEmailValid(EditText titleControl) {
        titleControl.setActivated(false);
    }

    @Override
    public void showMessage(final String message) {
        // Hides the spinner before showing the message.
        showProgress(false, null);
        messageDisplay.showText(message, Toast.LENGTH_LONG, 1);
    }

    @Override
    public void onEmailSent(SendEmailForResetData data) {
        // Tracks the event, hides the spinner, then opens code entry with the email taken from the
        // returned data.
        getMixpanel().track("ResetPassword");
        showProgress(false, null);
        Intent intent = EnterCodeActivity.createIntent(getApplicationContext(), data.getEmail());
        startActivity(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            interactiveHighlight = savedInstanceState.getBoolean("use_interactive_highlight");
        }
        // Runs even with a null bundle, but only re-validates if the restored flag is true.
        revalidateIfInteractive();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("use_interactive_highlight", interactiveHighlight);
    }

    private void revalidateIfInteractive() {
        if (interactiveHighlight) {
            validateEmail();
        }
    }
}
