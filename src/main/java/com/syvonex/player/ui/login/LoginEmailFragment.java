/*
 * Login screen fragment that collects an email and password, validates them with per-field error
 * highlighting, and hands a LoginData to the LoginPresenter supplied by the host activity. The
 * host must implement LoginView: onCreateView registers this fragment as its executor and takes
 * the presenter from it, and onDestroyView unregisters it. A login click validates the input and
 * then either submits at once or asks the host to show the login auth type; finishAuth also
 * submits. After the first attempt, a flag makes every edit re-run validation, and the flag is
 * kept in the saved instance state. The facebook_enabled argument switches between the Facebook
 * sign-up layout and a plain text block.
 */
package com.syvonex.player.ui.login;

import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvonex.player.R;
import com.syvonex.player.core.api.model.user.DeviceToken;
import com.syvonex.player.core.api.model.user.LoginData;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;

import app.login.LoginPresenter;
import app.setup.AppConfig;
import app.setup.BaseFragment;
import app.setup.DefaultAppConfig;
import app.storage.ToastFacade;
import gcm.token.TokenManager;
import app.util.ValidationUtils;

public class LoginEmailFragment extends BaseFragment implements LoginExecutor {
    public static final String TAG = LoginEmailFragment.class.getSimpleName();
    @BindView(R.id.email_input)
    CustomEditText emailInput;
    @BindView(R.id.password_input)
    CustomEditText passwordInput;
    @BindView(R.id.login_button)
    Button loginButton;
    @BindView(R.id.reset_password)
    TextView resetPasswordButton;
    @BindView(R.id.root_scroll_view)
    ScrollView rootScrollView;
    @BindView(R.id.powered_by_logo)
    View poweredBy;
    @BindView(R.id.sign_up_with_facebook)
    Button signUpWithFacebook;
    /**
     * Host activity cast to LoginView in onCreateView; null until then, so the click handler
     * checks it before calling resetAuth.
     */
    private LoginView authenticationProvider;

    @BindView(R.id.text)
    TextView text;


    @BindView(R.id.label_or)
    TextView labelOr;
    /**
     * Only isTutorialEnabled is read from it, to decide whether the powered-by logo is shown.
     */
    private final AppConfig poweredByChecker = new DefaultAppConfig();
    private LoginPresenter loginPresenter;
    /**
     * False until the first attemptLogin; once true, every text change re-validates both fields.
     * Saved and restored under "use_interactive_highlight".
     */
    private boolean interactiveHighlight = false;
    /**
     * First error message found by the latest validateInput; null means the input passed.
     */
    private Integer errorMessageRes;
    private TextWatcher textWatcher;

    /**
     * Checks both fields, sets each field's highlight, and keeps only the first error in priority
     * order: both empty, then bad email, then a password with no visible text. Example: a valid
     * email and an empty password skip the both-empty branch, mark the email valid, mark the
     * password invalid, set error_input_password_too_short, and return false.
     */
    private boolean validateInput() {
        // Cleared first so an error from an earlier call cannot make this call fail.
        errorMessageRes = null;
        if (TextUtils.isEmpty(emailInput.getText().toString()) && TextUtils.isEmpty(passwordInput.getText().toString())) {
            markInvalid(emailInput);
            markInvalid(passwordInput);
            errorMessageRes = R.string.error_input_fill_form;
        }

        if (!ValidationUtils.isValidEmail(emailInput.getText().toString())) {
            markInvalid(emailInput);
            // Keeps the fill-form message when both fields were empty, since the email check also
            // runs in that case.
            if (errorMessageRes == null) {
                errorMessageRes = R.string.error_input_email_not_valid;
            }
        } else {
            markValid(emailInput);
        }
        if (!ValidationUtils.hasVisibleText(passwordInput.getText().toString())) {
            markInvalid(passwordInput);
            if (errorMessageRes == null) {
                errorMessageRes = R.string.error_input_password_too_short;
            }
        } else {
            markValid(passwordInput);
        }
        return errorMessageRes == null;
    }


    /**
     * Default factory; the Facebook option is on.
     */
    public static LoginEmailFragment newInstance() {
        return newInstanceWithFacebook(true);
    }

    public static LoginEmailFragment newInstanceWithFacebook(boolean isFacebookEnabled) {
        LoginEmailFragment loginEmailFragment = new LoginEmailFragment();
        Bundle bundle = new Bundle();
        // Read back in onCreateView under the same key.
        bundle.putBoolean("facebook_enabled", isFacebookEnabled);
        loginEmailFragment.setArguments(bundle);
        return loginEmailFragment;
    }

    /**
     * Stays true when the fragment has no arguments; otherwise replaced by the argument in
     * onCreateView.
     */
    private boolean facebookEnabled = true;

    private ToastFacade messageDisplay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by attemptLogin for its error toasts.
        messageDisplay = getCommonFactory().getToastFacade();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(R.layout.fragment_login_email, container, false);
        // Binding must happen before any bound view below is touched; the unbinder is passed to
        // the base class.
        setUnbinder(ButterKnife.bind(this, contentView));

        BaseBundle baseBundle = getArguments();
        if (baseBundle != null) {
            // getBoolean yields false when the key is absent. When true, the Facebook button, the
            // "or" label and the reset-password link are shown and the text view is hidden; when
            // false it is the reverse.
            facebookEnabled = baseBundle.getBoolean("facebook_enabled");
                signUpWithFacebook.setVisibility(facebookEnabled ? View.VISIBLE : View.GONE);
                labelOr.setVisibility(facebookEnabled ? View.VISIBLE : View.GONE);
                resetPasswordButton.setVisibility(facebookEnabled ? View.VISIBLE : View.GONE);
                text.setVisibility(facebookEnabled ? View.GONE : View.VISIBLE);
        }

        // Only the email field gets the surrogate filter; the password is not filtered.
        emailInput.setFilters(new InputFilter[]{ValidationUtils.surrogateFilter});
        poweredBy.setVisibility(poweredByChecker.isTutorialEnabled() ? View.VISIBLE : View.GONE);

        // The cast requires the scroll view's parent to be a FrameLayout; any other parent throws
        // ClassCastException. Side and top margins are kept, and only the bottom margin is
        // replaced by the logo's height, once the logo has been laid out.
        FrameLayout.LayoutParams scrollViewParams = (FrameLayout.LayoutParams) rootScrollView.getLayoutParams();
        final View logo = poweredBy;
        final View scrollView = rootScrollView;
        logo.post(() -> {
            scrollViewParams.setMargins(
                    scrollViewParams.leftMargin,
                    scrollViewParams.topMargin,
                    scrollViewParams.rightMargin,
                    logo.getHeight()
            );
            scrollView.setLayoutParams(scrollViewParams);
        });

        FragmentActivity activity = getActivity();
        // Any other host throws IllegalStateException, so this fragment cannot run outside a
        // LoginView activity.
        if (activity instanceof LoginView) {
            authenticationProvider = (LoginView) activity;
            authenticationProvider.setExecutor(this);
            loginPresenter = authenticationProvider.getAuthManager();
        } else {
            throw new IllegalStateException("Activity should implement AuthenticationProvider interface");
        }

        // On recreation, restores the flag and re-applies highlighting to the restored field text;
        // this runs before the watcher is attached.
        if (savedInstanceState != null) {
            interactiveHighlight = savedInstanceState.getBoolean("use_interactive_highlight");
            revalidateIfInteractive();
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
                revalidateIfInteractive();
            }
        };
        // One watcher serves both fields, so editing either one re-validates both.
        emailInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Listeners are detached and the executor is removed before the views are released;
        // removeExecutor undoes the setExecutor call made in onCreateView.
        emailInput.removeTextChangedListener(textWatcher);
        passwordInput.removeTextChangedListener(textWatcher);
        authenticationProvider.removeExecutor(this);
        super.onDestroyView();
    }

    @Override
    public boolean supportsAuthType(app.login.LoginExecutor authType) {
        // Only the LOGIN_EXECUTOR constant is supported.
        boolean supported = app.login.LoginExecutor.LOGIN_EXECUTOR.equals(authType);
        return supported;
    }

    public app.login.LoginExecutor getLoginExecutor() {
        return app.login.LoginExecutor.LOGIN_EXECUTOR;
    }

    @Override
    public void startAuth() {
        // Only writes a debug log line.
        Log.d(TAG, "onAuthFailed");
    }

    @Override
    public void finishAuth() {
        // Submits the current field text without calling validateInput again.
        submitLogin();
    }

    @Override
    public String provideFragmentTag() {
        return TAG;
    }

    @OnClick({R.id.login_button, R.id.reset_password, R.id.sign_up_with_facebook})
    public void onViewClicked(View view) {
        // When isAdded() is false, clicks are only logged.
        if (isAdded()) {
            switch (view.getId()) {
                case R.id.login_button:
                    attemptLogin();
                    break;
                case R.id.reset_password:
                    // The intent is built from the Facebook SDK's application context, not from
                    // the fragment's own context.
                    Intent intent = new Intent(com.facebook.FacebookSdk.getApplicationContext(), ResetPasswordActivity.class);
                    startActivity(intent);
                    break;
                case R.id.sign_up_with_facebook:
                    if (authenticationProvider != null) {
                        authenticationProvider.resetAuth();
                    } else {
                        Log.e(TAG, " Cant login using facebook; authenticationProvider == null");
                    }
                    break;
                default:
                    Log.e(TAG, "Undefined view; id = " + view.getId());
            }
        } else {
            Log.e(TAG, " Current fragment not isn't initialized");
        }
    }

    /**
     * Sets the interactive flag before anything else, so edits re-validate even when this attempt
     * fails. With login not visible it shows the network error toast. With valid input it clears
     * the toolbar title; with a pending auth it submits only when the login executor's auth type
     * is not available, and without one it asks the host to show that type.
     */
    private void attemptLogin() {
        interactiveHighlight = true;
        if (authenticationProvider.isLoginVisible()) {
            if (validateInput()) {
                authenticationProvider.setToolbarTitle(null);
                if (authenticationProvider.hasPendingAuth()) {
                    if (!authenticationProvider.isAuthTypeAvailable(getLoginExecutor())) {
                        submitLogin();
                    }
                } else {
                    authenticationProvider.showAuthType(app.login.LoginExecutor.LOGIN_EXECUTOR);
                }
            } else {
                final int errorTextRes = errorMessageRes != null ? errorMessageRes : R.string.error_wrong_input_message;
                messageDisplay.setGravityOffset(errorTextRes, Toast.LENGTH_LONG, 0, 0.08f);
            }
        } else {
            messageDisplay.setGravityOffset(R.string.error_network_not_available_message, Toast.LENGTH_LONG, 1, 0.08f);
        }
    }

    /**
     * Builds LoginData from the raw field text plus a DeviceToken made of the active token stored
     * in preferences and Build.MODEL, then passes it to the presenter.
     */
    private void submitLogin() {
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        String fcmToken = new TokenManager(getCommonFactory().getPreferences()).getActiveToken();
        LoginData loginData = new LoginData(email, password, new DeviceToken(fcmToken,Build.MODEL));
        loginPresenter.login(loginData);
    }

    /**
     * The activated state is the error highlight. Views that are not CustomEditText are left
     * unchanged.
     */
    private void markInvalid(View view) {
        if (view instanceof CustomEditText) {
            view.setActivated(true);
        }
    }

    private void markValid(View view) {
        if (view instanceof CustomEditText) {
            view.setActivated(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreateView when the fragment is recreated.
        outState.putBoolean("use_interactive_highlight", interactiveHighlight);
    }

    // After the first login attempt, input is re-validated on every edit
    private void revalidateIfInteractive() {
        if (interactiveHighlight) {
            validateInput();
        }
    }
}
