/*
 * Screen where the user enters the password-reset code sent to their email. The email arrives as
 * an intent extra and is shown under a bold header. The enter button checks that the code is
 * non-empty and that the screen reports connectivity, then sends the code through Retrofit. On
 * success it opens the start screen as a fresh task, carrying reset flags and the mapped response.
 * On an error response it shows a message chosen by HTTP status. "Send again" asks
 * SendEmailForResetPresenter to resend the email, with a throttle. Both requests share one
 * progress dialog, and cancelling that dialog cancels both.
 */
package com.syvonex.player.ui.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvonex.player.R;
import com.syvonex.player.core.api.model.password.reset.CheckResetCodeData;
import com.syvonex.player.core.api.model.password.reset.CheckResetCodeEntity;
import com.syvonex.player.core.api.model.password.reset.SendEmailForResetData;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;

import app.api.ApiHelper;
import app.api.CheckResetCodeMapper;
import app.event.gson.EventGsonProvider;
import app.login.SendEmailForResetPresenter;
import app.login.SendEmailForResetView;
import app.setup.NetworkAwareActivity;
import app.util.ClickThrottle;
import app.util.ValidationUtils;

import api.UsersApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterCodeActivity extends NetworkAwareActivity implements SendEmailForResetView {

    static final String TAG = "EnterCodeActivity";
    /**
     * Intent extra key written by createIntent and read in onCreate.
     */
    static final String EMAIL_DATA_KEY = "email_data_key";

    @BindView(R.id.text_label)
    TextView textLabel;

    @BindView(R.id.enter_code)
    CustomEditText enterCode;

    @BindView(R.id.enter_button)
    Button enterButton;

    @BindView(R.id.send_again)
    TextView sendAgain;

    /**
     * Stays null when the extra is absent; sendAgain checks for that before using it.
     */
    private String email;
    private ProgressDialog progressDialog;
    /**
     * The latest code-check request. Each new check replaces it, and dialog cancel and onDestroy
     * cancel it.
     */
    private Call<CheckResetCodeEntity> resetCall;
    /**
     * Created on the first "send again" and then reused with new data for each later resend.
     */
    private SendEmailForResetPresenter resetEmailSender;
    private ClickThrottle clickThrottle = new ClickThrottle(500);


    private boolean isCodeValid() {
        // Only emptiness is checked here; whether the code is correct is left to the server.
        return ValidationUtils.isNotEmpty(enterCode.getText().toString());
    }

    public static Intent createIntent(Context context, String userEmail) {
        final Intent i = new Intent(context, EnterCodeActivity.class);
        i.putExtra(EMAIL_DATA_KEY, userEmail);
        return i;
    }

    private void requestCodeCheck() {
        // An earlier check still in flight is cancelled first. Its onFailure then sees the
        // cancellation and only logs, with no error toast.
        if (resetCall != null) {
            if (!resetCall.isCanceled()) {
                resetCall.cancel();
            }
        }
        setProgressDialog(true, null);

        final ApiHelper apiHelper = commonFactory.getApiHelper();
        final UsersApi usersApi = commonFactory.getServiceFactory().getServiceWithToken(apiHelper, UsersApi.class, null,
                EventGsonProvider.INSTANCE.getGson(), true);

        String code = enterCode.getText().toString();
        CheckResetCodeData codeData = new CheckResetCodeData(code);

        // The field is replaced before enqueue, so the callback below captures this new call.
        resetCall = usersApi.checkResetCode(codeData);

        resetCall.enqueue(new Callback<CheckResetCodeEntity>() {
            // Captured when the callback is built, because by the time it runs the resetCall field
            // may already hold a newer request.
            final Call<CheckResetCodeEntity> originalCall = resetCall;

            @Override
            public void onResponse(@NonNull Call<CheckResetCodeEntity> call, @NonNull Response<CheckResetCodeEntity> response) {
                // Dismissed first in both outcomes, so the spinner never outlives the request.
                setProgressDialog(false, null);
                if (response.isSuccessful()){
                    CheckResetCodeEntity data = response.body();
                    final Intent intent = BaseStartActivity.createStartIntent(EnterCodeActivity.this);
                    intent.putExtra("reset_password", true);
                    intent.putExtra("reset_password_response_data", CheckResetCodeMapper.INSTANCE.toParcelable(data));
                    // NEW_TASK together with CLEAR_TASK removes this activity and the rest of the
                    // back stack; the finish call below also closes it right away.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    showErrorFromResponse(response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<CheckResetCodeEntity> call, @NonNull Throwable t) {
                setProgressDialog(false, null);
                // Retrofit reports a cancelled call through onFailure, so cancellation is told
                // apart from real network errors here.
                if (!originalCall.isCanceled()) {
                    messageDisplay.setGravityOffset(R.string.server_error_message, Toast.LENGTH_LONG, 0, 0.08f);
                    t.printStackTrace();
                } else {
                    Log.e(TAG, " Requesting reset password was canceled ");
                }
            }
        });
    }

    /**
     * Maps the HTTP status to a message: 422 gives the wrong-input text, 400 gives the
     * unsuccessful-login text, and any other status, such as 404 or 500, keeps the default
     * invalid-code text.
     */
    private void showErrorFromResponse(Response<CheckResetCodeEntity> response) {
        final int code = response.code();
        int errorMessageId = R.string.error_please_enter_valid_confirmation_code;
        switch (code) {
            case 422:
                errorMessageId = R.string.error_wrong_input_message;
                break;
            case 400:
                errorMessageId = R.string.error_unsuccessful_login_message;
                break;
        }
        messageDisplay.setGravityOffset(errorMessageId, Toast.LENGTH_LONG, 0, 0.08f);
        Log.w(TAG, String.valueOf(response.raw()));
    }

    /**
     * Showing replaces any visible dialog with a new one; hiding dismisses it but keeps the
     * reference. Every shown caller passes a null description, which falls back to the connecting
     * text.
     */
    private void setProgressDialog(boolean show, String description) {
        if (show) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            progressDialog = new ProgressDialog(this);
            // Back cancels the dialog but a touch outside does not; cancelling stops both the code
            // check and any resend.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (resetCall != null) {
                        resetCall.cancel();
                    }
                    if (resetEmailSender != null) {
                        resetEmailSender.cancelRequest();
                    }
                }
            });

            if (description != null) {
                progressDialog.setMessage(description);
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

    @Override
    public void showMessage(@NonNull String message) {
        // Presenter callback: the spinner started by sendAgain is hidden before the message is
        // shown.
        setProgressDialog(false, null);
        messageDisplay.showText(message, Toast.LENGTH_LONG, 1);
    }

    @OnClick(R.id.enter_button)
    void enterButton() {
        // A false result here is reported to the user as no network.
        if (isLoginVisible()) {
            if (isCodeValid()) {
                requestCodeCheck();
            } else {
                // Enter valid code
                messageDisplay.setGravityOffset(R.string.error_wrong_input_message, Toast.LENGTH_LONG, 0, 0.08f);

            }
        } else {
            // network is not available
            messageDisplay.setGravityOffset(R.string.error_network_not_available_message, Toast.LENGTH_LONG, 1, 0.08f);
        }

        // Logged on every click, whatever the outcome.
        Log.d(TAG, " Code entered ");
    }


    @Override
    public void onEmailSent(@NonNull SendEmailForResetData sendingData) {
        // Hides the resend spinner and shows a short confirmation message.
        setProgressDialog(false, null);
        messageDisplay.setGravityOffset(R.string.login_entercode_page_header_label, Toast.LENGTH_SHORT, 1, 0.08f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_code_login);
        unbinder = ButterKnife.bind(this);

        final Intent intent = getIntent();
        // Builds the label from the header, a space and the email line. With a 10-character
        // header, characters 0 to 10 are bold and the rest stays plain.
        if (intent != null) {
            email = intent.getStringExtra(EMAIL_DATA_KEY);

            String labelText = getString(R.string.login_entercode_page_header_label);
            StringBuilder stringBuilder = new StringBuilder(labelText);
            stringBuilder.append(" ");
            String labelEmail;
            if (email != null) {
                labelEmail = getString(R.string.login_entercode_email_label, email);
                stringBuilder.append(labelEmail);
            } else {
                commonFactory.getExceptionLogger().logToCrashlytics(new IllegalStateException(" Missing email in EnterCodeActivity"));

                Log.e(TAG, " Missing email in EnterCodeActivity");
                // finish does not return, so the label is still set, showing only the header and
                // the trailing space.
                finish();
            }

            SpannableString spanString = new SpannableString(stringBuilder);
            spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, labelText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            textLabel.setText(spanString);

        } else {
            commonFactory.getExceptionLogger().logToCrashlytics(new IllegalStateException(" Missing intent in EnterCodeActivity"));
            Log.e(TAG, " Missing intent in EnterCodeActivity");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissed so the dialog is not left attached to the destroyed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (resetCall != null) {
            resetCall.cancel();
        }
        if (resetEmailSender != null) {
            // The presenter exists only if "send again" was used at least once.
            resetEmailSender.destroy();
        }

    }

    @OnClick(R.id.send_again)
    void sendAgain() {
        // Without an email there is nothing to resend, so the screen is closed.
        if (email == null) {
            commonFactory.getExceptionLogger().logToCrashlytics(new IllegalStateException(" Missing email in EnterCodeActivity"));

            Log.e(TAG, "Can't send code to email. Email lost. ");
            finish();
            return;
        }
        // The throttle adds a second guard on top of Butter Knife's debouncing; a rejected click
        // changes nothing.
        if (clickThrottle.isClickAllowed()) {
            setProgressDialog(true, null);

            SendEmailForResetData sendEmailForResetData = new SendEmailForResetData(email);

            // A presenter that already exists gets the new data before start, so one instance
            // serves every resend.
            if (resetEmailSender != null) {
                resetEmailSender.setData(sendEmailForResetData);
            } else {
                resetEmailSender = new SendEmailForResetPresenter(commonFactory, this, sendEmailForResetData);
            }
            resetEmailSender.start();
        }
    }
}
