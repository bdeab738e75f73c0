/*
 * Form for choosing a new password once a reset code has been accepted. The reset entity comes
 * from the fragment arguments set by newInstance. The host activity must implement LoginView; the
 * fragment registers itself there as executor and takes the host's LoginPresenter. Validation
 * requires the first field to pass the minimum-length check and both fields to match, and it marks
 * invalid fields as activated. After the first button press, every text change revalidates, and
 * that mode survives recreation through saved state. A valid press either submits directly or asks
 * the host to show the reset step, after which the host can call finishAuth to submit.
 */
package com.syvonex.player.ui.login;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvonex.player.R;
import com.syvonex.player.core.api.model.password.reset.CheckResetCodeEntityParcelable;
import com.syvonex.player.core.api.model.password.reset.ResetPasswordData;
import com.syvonex.player.core.api.model.user.DeviceToken;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;

import app.login.LoginPresenter;
import app.setup.BaseFragment;
import app.storage.ToastFacade;
import app.util.ValidationUtils;

import gcm.token.TokenManager;

/**
 * Handles new password form,press button
 **/
public class EnterNewPasswordFragment extends BaseFragment implements LoginExecutor {
    public static final String TAG = "EnterNewPasswordFragment";
    private static final String EXTRA_RESET_PASSWORD_ENTITY = "reset_password_entity";
    private static final String EXTRA_USE_INTERACTIVE_HIGHLIGHT = "use_interactive_highlight";

    @BindView(R.id.password_input)
    CustomEditText passwordInput;

    @BindView(R.id.confirm_password_input)
    CustomEditText confirmPasswordInput;

    @BindView(R.id.change_password)
    Button changePassword;
    private TextWatcher textWatcher;

    private ToastFacade messagePresenter;
    /**
     * String resource id from the last validation, or null when both fields passed.
     */
    private Integer passwordError;

    private LoginView authProvider;
    private LoginPresenter resetPresenter;
    private CheckResetCodeEntityParcelable resetEntity;

    /**
     * Off until the first button press, so the fields are not marked red while the user is still
     * typing.
     */
    private boolean interactiveHighlight = false;

    @Override
    public String provideFragmentTag() {
        return TAG;
    }

    @Override
    public boolean supportsAuthType(app.login.LoginExecutor authType) {
        // Only the reset-password step is handled by this executor.
        return app.login.LoginExecutor.RESET_PASSWORD.equals(authType);
    }

    public app.login.LoginExecutor getResetStep() {
        return app.login.LoginExecutor.RESET_PASSWORD;
    }

    @Override
    public void startAuth() {
        Log.e(TAG, " onAuthFailed ");
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            // Without arguments the entity stays null, and submitNewPassword then only logs.
            resetEntity = args.getParcelable(EXTRA_RESET_PASSWORD_ENTITY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_enter_new_password_login, container, false);
        setUnbinder(ButterKnife.bind(this, rootView));

        messagePresenter = getCommonFactory().getToastFacade();

        final FragmentActivity activity = getActivity();
        // The cast below depends on this check; a host of any other type makes the fragment fail
        // at once.
        if (!(activity instanceof LoginView)) {
            throw new IllegalStateException("Activity should implement AuthenticationProvider interface");
        }
        authProvider = (LoginView) activity;
        // Registration here is paired with removeExecutor in onDestroyView.
        authProvider.setExecutor(this);

        resetPresenter = authProvider.getAuthManager();

        // Restores highlight mode and revalidates the restored text right away, before the watcher
        // is attached.
        if (savedInstanceState != null) {
            interactiveHighlight = savedInstanceState.getBoolean(EXTRA_USE_INTERACTIVE_HIGHLIGHT);
            validateIfInteractive();
        }

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateIfInteractive();
            }
        };

        // Both fields share one watcher, so editing either field revalidates the pair.
        passwordInput.addTextChangedListener(textWatcher);
        confirmPasswordInput.addTextChangedListener(textWatcher);

        return rootView;
    }

    private void validateIfInteractive() {
        if (interactiveHighlight) {
            validatePasswords();
        }
    }

    @Override
    public void onDestroyView() {
        passwordInput.removeTextChangedListener(textWatcher);
        confirmPasswordInput.removeTextChangedListener(textWatcher);

        // Unregisters so the host does not call back into a fragment whose views are gone.
        authProvider.removeExecutor(this);
        super.onDestroyView();
    }

    @Override
    public void finishAuth() {
        // Host callback: it submits without revalidating.
        submitNewPassword();
    }

    private boolean validatePasswords() {
        // Length is checked on the first field only, and before equality. For example, "abc123"
        // typed into both fields gives too-short, while "longpassword" against "longpassworx"
        // gives mismatch.
        passwordError = null;
        if (!ValidationUtils.isMinLengthEight(passwordInput.getText().toString())) {
            markInvalid(passwordInput);
            markInvalid(confirmPasswordInput);
            if (passwordError == null) {
                passwordError = R.string.error_input_password_too_short;
            }
        } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            markInvalid(passwordInput);
            markInvalid(confirmPasswordInput);
            if (passwordError == null) {
                passwordError = R.string.error_input_password_mismatch;
            }
        } else {
            markValid(passwordInput);
            markValid(confirmPasswordInput);
        }
        return passwordError == null;
    }

    public static EnterNewPasswordFragment newInstance(CheckResetCodeEntityParcelable entity) {
        final EnterNewPasswordFragment fragment = new EnterNewPasswordFragment();
        final Bundle args = new Bundle();
        args.putParcelable(EXTRA_RESET_PASSWORD_ENTITY, entity);
        fragment.setArguments(args);
        return fragment;
    }

    private void submitNewPassword() {
        if (resetEntity != null) {
            final String newPassword = passwordInput.getText().toString();
            final String confirmPassword = confirmPasswordInput.getText().toString();
            ResetPasswordData data = new ResetPasswordData(
                    resetEntity.getEmail(), newPassword, confirmPassword,
                    new DeviceToken(new TokenManager(getCommonFactory().getPreferences()).getActiveToken(), Build.MODEL));
            resetPresenter.resetPassword(data);
        } else {
            Log.e(TAG, "Can't reset password; CheckResetCodeEntityParcelable == null");
        }
    }

    @OnClick(R.id.change_password)
    public void onViewClicked() {
        // Set before validating, so from now on every edit updates the field highlights.
        interactiveHighlight = true;
        if (authProvider.isLoginVisible()) {
            if (validatePasswords()) {
                authProvider.setToolbarTitle(null);

                // With a pending auth, this submits only when the reset step is not available;
                // when it is available, nothing more happens here. Without a pending auth, the
                // host is asked to show the reset step.
                if (authProvider.hasPendingAuth()) {
                    if (!authProvider.isAuthTypeAvailable(getResetStep())) {
                        submitNewPassword();
                    }
                } else {
                    authProvider.showAuthType(getResetStep());
                }

            } else {
                // Shows the message chosen by validatePasswords, or a generic wrong-input text if
                // none was set.
                messagePresenter.setGravityOffset(passwordError != null ?
                        passwordError : R.string.error_wrong_input_message, Toast.LENGTH_LONG, 0, 0.08f);
                // Validation error
            }
        } else {
            messagePresenter.setGravityOffset(R.string.error_network_not_available_message, Toast.LENGTH_LONG, 1, 0.08f);
            // network is not available
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated fragment keeps revalidating while the user types.
        outState.putBoolean(EXTRA_USE_INTERACTIVE_HIGHLIGHT, interactiveHighlight);
    }

    private void markInvalid(View view) {
        if (view instanceof CustomEditText) {
            // The activated state is what marks a field as invalid; views other than
            // CustomEditText are left unchanged.
            view.setActivated(true);
        }
    }

    private void markValid(View view) {
        if (view instanceof CustomEditText) {
            view.setActivated(false);
        }
    }
}
