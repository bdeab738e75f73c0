/*
 * Collects a new user's name, country, email and password, plus acceptance of the terms, and
 * validates them. It then hands a SignUpData to the presenter it gets from the host activity. A
 * tap on the sign-up button runs submitSignUp, which validates and stores the data. It then either
 * calls startSignUp directly or asks the host to show the sign-up auth type, and finishAuth later
 * runs the same startSignUp. After the first submit attempt, interactiveHighlight stays true, so
 * every text or checkbox change reruns validation and refreshes each field's activated (error)
 * state. The picked country code and that flag are carried across recreation in the saved instance
 * state.
 */
package com.syvonex.player.ui.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvonex.player.R;
import com.syvonex.player.core.api.model.user.DeviceToken;
import com.syvonex.player.core.api.model.user.SignUpData;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;
import com.syvonex.player.ui.login.country_picker.Country;

import app.login.LoginPresenter;
import app.setup.AppConfig;
import app.setup.BaseFragment;
import app.setup.DefaultAppConfig;
import app.storage.ToastFacade;
import picker.CountryPickerDialogFragment;
import picker.CountryPickerListener;
import gcm.token.TokenManager;
import app.util.ClickThrottle;
import app.util.ValidationUtils;

import java.util.ArrayList;

public class SignUpFragment extends BaseFragment implements LoginExecutor,
 CountryPickerListener {

    public final static String TAG = SignUpFragment.class.getSimpleName();

    @BindView(R.id.sign_up_with_facebook)
    Button signUpWithFacebook;
    @BindView(R.id.label_or)
    TextView labelOr;
    @BindView(R.id.name_input)
    CustomEditText nameInput;
    @BindView(R.id.email_input)
    CustomEditText emailInput;
    @BindView(R.id.password_input)
    CustomEditText passwordInput;
    @BindView(R.id.confirm_password_input)
    CustomEditText confirmPasswordInput;
    @BindView(R.id.country_input)
    CustomEditText countryInput;
    @BindView(R.id.term_accepted)
    CheckBox termAccepted;
    @BindView(R.id.sign_up_button)
    Button signUpButton;
    @BindView(R.id.terms_info)
    TextView termsInfo;
    /**
     * One watcher instance is shared by all five inputs, so onDestroyView can detach it from each
     * with the same reference.
     */
    private TextWatcher textWatcher;

    /**
     * Holds the string resource id of the first failing check, in validateInputs order, or null
     * when every check passed; submitSignUp shows it as the error message.
     */
    private Integer $validationError;
    /**
     * Built only when validation passes; startSignUp logs, cancels and returns while it is null.
     */
    private SignUpData signUpData;
    private LoginPresenter signUpService;
    /**
     * Set by onCountrySelected; the country field shows only the name, so this code is what goes
     * into SignUpData.
     */
    private String selectedCountryCode;
    private CountryPickerDialogFragment countryPickerDialog;
    private LoginView authenticationProvider;
    private ToastFacade messageBar;
    private boolean
            /*indicates that highlighting is triggered by interaction*/
            interactiveHighlight = false;
    /**
     * One throttle is consulted by onViewClicked and by both link spans in setupTermsText.
     */
    private ClickThrottle clickDebouncer = new ClickThrottle(500);
    /**
     * Supplies the two legal URLs; if either has no visible text, setupTermsText hides the terms
     * row and pre-checks the box.
     */
    private AppConfig legalLinks = new DefaultAppConfig();

    /**
     * Data is safe to signup. Prepare data for sending to server.
     *
     * @return true if data is validated otherwise return false.
     */
    private boolean validateInputs() {
        // Reset on each call because the field outlives a single validation.
        $validationError = null;

        // Every check runs even after an earlier one fails, so every field's activated state is
        // refreshed, but only the first message is kept. For example, a blank name plus a bad
        // email yields error_input_fill_form.
        if (!ValidationUtils.isNotBlank(nameInput.getText().toString())) {
            markInvalid(nameInput);
            $validationError = R.string.error_input_fill_form;
        } else {
            markValid(nameInput);
        }

        if (!ValidationUtils.isNotEmpty(countryInput.getText().toString())) {
            markInvalid(countryInput);
            if ($validationError == null) {
                $validationError = R.string.error_input_fill_form;
            }
        } else {
            markValid(countryInput);
        }

        if (!ValidationUtils.isValidEmail(emailInput.getText().toString())) {
            markInvalid(emailInput);
            if ($validationError == null) {
                $validationError = R.string.error_input_email_not_valid;
            }
        } else {
            markValid(emailInput);
        }
        // Mismatch is checked only once the length passes, so "abc" and "abd" report too short,
        // not mismatch; both password fields are marked in either case.
        if (!ValidationUtils.isMinLengthEight(passwordInput.getText().toString())) {
            markInvalid(passwordInput);
            markInvalid(confirmPasswordInput);
            if ($validationError == null) {
                $validationError = R.string.error_input_password_too_short;
            }
        } else if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            markInvalid(passwordInput);
            markInvalid(confirmPasswordInput);
            if ($validationError == null) {
                $validationError = R.string.error_input_password_mismatch;
            }
        } else {
            markValid(passwordInput);
            markValid(confirmPasswordInput);
        }

        // The checkbox is flagged through setActivated directly, since markInvalid acts only on
        // CustomEditText.
        if (!termAccepted.isChecked()) {
            if ($validationError == null) {
                $validationError = R.string.error_terms_of_service_missing;
            }
            termAccepted.setActivated(true);
        } else {
            termAccepted.setActivated(false);
        }

        if ($validationError == null) {
            // The deviceToken field is filled later by startSignUp, not here.
            signUpData = new SignUpData(nameInput.getText().toString(),
                    selectedCountryCode, emailInput.getText().toString(),
                    passwordInput.getText().toString(),
                    confirmPasswordInput.getText().toString(),
                    null,
                    null,
                    null);
        }
        return $validationError == null;
    }

    private void showCountryPicker(final ArrayList<Country> country_list) {
        // The country callback from loadCountries can arrive after the fragment is detached;
        // getString would then throw, so nothing is shown.
        if (isAdded()) {
            countryPickerDialog = CountryPickerDialogFragment
                    .newInstance(getString(R.string.login_singupemail_select_country), country_list);
            // This tag must match the lookup in onViewStateRestored, or a restored picker loses its listener.
            countryPickerDialog.show(getParentFragmentManager(), "country_code_picker");
            countryPickerDialog.setListener(this);
        }
    }

    private void setupTermsText() {

        final String termsUrl = legalLinks.getTermsUrl();
        final String privacyUrl = legalLinks.getKey();
        if (ValidationUtils.hasVisibleText(privacyUrl) && ValidationUtils.hasVisibleText(termsUrl)) {
            SpannableString spans = new SpannableString(getString(R.string.login_sign_up_terms_of_service));
            String termsOfService = getString(R.string.login_sign_up_terms_of_service_clickable);
            String privacyPolicy = getString(R.string.login_sign_up_privacy_policy_clickable);
            ClickableSpan termsAndPrivacyPolicy = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (!clickDebouncer.isClickAllowed()) return;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl));
                    startActivity(browserIntent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);// set to false to remove underline
                }
            };
            ClickableSpan termsOfServiceUrl = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (!clickDebouncer.isClickAllowed()) return;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
                    startActivity(browserIntent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);// set to false to remove underline
                }
            };
            ClickableSpan textAccept = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    termAccepted.setChecked(!termAccepted.isChecked());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);// set to false to remove underline
                }
            };
            int startA = spans.toString().toLowerCase().indexOf(termsOfService.toLowerCase());
            int endA = startA + termsOfService.length();
            int startB = spans.toString().toLowerCase().indexOf(privacyPolicy.toLowerCase());
            int endB = startB + privacyPolicy.length();

            // Everything before the second phrase toggles the checkbox, so tapping the leading
            // words acts like tapping the box.
            spans.setSpan(textAccept, 0, startB, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spans.setSpan(termsOfServiceUrl, startB, endB, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spans.setSpan(new StyleSpan(Typeface.BOLD), startB, endB, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spans.setSpan(termsAndPrivacyPolicy, startA, endA, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            spans.setSpan(new StyleSpan(Typeface.BOLD), startA, endA, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The primary color covers the whole string, plain words and link phrases alike.
            spans.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary)), 0, spans.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            termsInfo.setText(spans);
            // Without LinkMovementMethod the TextView does not dispatch taps to the
            // ClickableSpans.
            termsInfo.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // With no URLs the terms check in validateInputs must still pass, so the hidden box is
            // set to checked.
            termAccepted.setVisibility(View.GONE);
            termAccepted.setChecked(true);
            termsInfo.setVisibility(View.GONE);
        }

    }


    public static SignUpFragment newInstance() {
        Bundle args = new Bundle();
        SignUpFragment fragment = new SignUpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void submitSignUp() {
        // Set before validating, so from the first attempt on every edit revalidates.
        interactiveHighlight = true;
        // When the host is missing or isLoginVisible is false, no validation runs and only the
        // network message is shown.
        if (authenticationProvider != null && authenticationProvider.isLoginVisible()) {
            if (validateInputs()) {
                authenticationProvider.setToolbarTitle(getString(R.string.login_sign_up_creating_new_user));
                // With a pending auth, startSignUp runs now only if the sign-up type is not
                // available; if it is available, this branch does nothing.
                if (authenticationProvider.hasPendingAuth()) {
                    if (!authenticationProvider.isAuthTypeAvailable(getExecutorType()))
                        startSignUp();
                } else {
                    // Without a pending auth the host is asked to show the sign-up type;
                    // startSignUp then runs when finishAuth is called.
                    authenticationProvider.showAuthType(app.login.LoginExecutor.SIGN_UP_EXECUTOR);
                }
            } else messageBar.setGravityOffset($validationError != null ?
                    $validationError : R.string.error_wrong_input_message, 1, 1, 0.08f);
        } else
            messageBar.setGravityOffset(R.string.error_network_not_available_message, 1, 1, 0.08f);
    }

    private void startSignUp() {
        // Both the validated data and the common factory are required; without them the host's
        // onCancel is called so its flow does not stay waiting.
        if (signUpData == null || getCommonFactory() == null) {
            Log.e(TAG, " Critical info is missing. Cant login." + " SignUpData = "
                    + signUpData + " commonFactory = " + getCommonFactory());
            if (authenticationProvider != null) {
                this.authenticationProvider.onCancel();
            }
            return;
        }
        // The token is read from preferences on each submit and paired with the device model.
        signUpData.deviceToken = new DeviceToken(new TokenManager(getCommonFactory().getPreferences())
                .getActiveToken(), Build.MODEL);
        signUpService.signUp(signUpData);
    }

    private void loadCountries() {
        FragmentActivity ctx = getActivity();
        if (ctx != null) {
            // The cast requires a StartActivity host; any other host throws ClassCastException
            // here.
            StartActivity currentFlowActivity = (StartActivity) ctx;
            ArrayList<Country> countryList = currentFlowActivity.getCountries();
            // A cached list opens the picker at once; otherwise the list is loaded, and the picker
            // opens only for a non-empty result, so an empty load shows nothing.
            if (!countryList.isEmpty()) { /*show loaded list of countries*/
                showCountryPicker(countryList);
            } else {
                /*load and set it immediately*/
                currentFlowActivity.loadCountries(new BaseStartActivity.CountriesCallback() {
                    @Override
                    public void onCountriesFinished() {/*do nothing*/}

                    @Override
                    public void onCountriesLoaded(ArrayList<Country> countries) {
                        if (countries.size() != 0) {
                            showCountryPicker(countries);
                        }
                    }
                });
            }
        } else {
            Log.e(TAG, "Can't get country list; Activity == null ");
        }
    }

    /*reattach the listener to a restored country picker dialog*/
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reconnects a picker that the fragment manager recreated, using the tag given in
        // showCountryPicker.
        Fragment fragment = getParentFragmentManager().findFragmentByTag("country_code_picker");
        if (fragment != null) {
            countryPickerDialog = (CountryPickerDialogFragment) fragment;
            countryPickerDialog.setListener(this);
        }
    }

    @Override
    public String provideFragmentTag() {
        return TAG;
    }

    @Override
    public boolean supportsAuthType(app.login.LoginExecutor authType) {
        // Reports support only for SIGN_UP_EXECUTOR, the same type returned by getExecutorType.
        return app.login.LoginExecutor.SIGN_UP_EXECUTOR.equals(authType);
    }

    @Override
    public void startAuth() {
        Log.d(TAG, "onAuthFailed");
    }

    public app.login.LoginExecutor getExecutorType() {
        return app.login.LoginExecutor.SIGN_UP_EXECUTOR;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getCommonFactory must be non-null here; messageBar is used later by submitSignUp for
        // every error message.
        messageBar = getCommonFactory().getToastFacade();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View $rootView = inflater.inflate(R.layout.fragment_sign_up, container, false);
        setUnbinder(ButterKnife.bind(this, $rootView));

        FragmentActivity ctx = getActivity();
        // The host must implement LoginView. The matching removeExecutor call is in onDestroyView.
        if (ctx instanceof LoginView) {
            this.authenticationProvider = (LoginView) ctx;
        } else
            throw new IllegalStateException("Activity should implement AuthenticationProvider interface");
        authenticationProvider.setExecutor(this);
        // The presenter comes from the host, so it is only available after the LoginView check
        // above.
        signUpService = this.authenticationProvider.getAuthManager();

        /*setup default filter for all input fields*/
        final InputFilter[] filters =
                new InputFilter[]{ValidationUtils.surrogateFilter};
        // Only name and email get the surrogate filter; the password and country fields are left
        // unfiltered.
        nameInput.setFilters(filters);
        emailInput.setFilters(filters);

        /*fragment is recreated*/
        if (savedInstanceState != null) {
            // getString returns null when onSaveInstanceState stored no code, that is, when no country was picked.
            selectedCountryCode = savedInstanceState.getString("selected_country_code");
            /*reapply warning border state to the invalid fields on fields*/
            interactiveHighlight = savedInstanceState.getBoolean("use_interactive_highlight");
            // Runs only when highlighting was active before recreation, so a form that was never
            // submitted is not marked red on restore.
            revalidateIfHighlighted();
        }
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the full validateInputs, which also rebuilds signUpData
                // whenever all checks pass.
                revalidateIfHighlighted();
            }
        };
        nameInput.addTextChangedListener(textWatcher);
        emailInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        confirmPasswordInput.addTextChangedListener(textWatcher);
        countryInput.addTextChangedListener(textWatcher);
        termAccepted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking or unticking the box refreshes its activated state in the same way the
                // text fields do.
                revalidateIfHighlighted();
            }
        });
        return $rootView;
    }

    @Override
    public void onDestroyView() {
        // The watchers and the executor registration are removed before super.onDestroyView, mirroring what
        // onCreateView added.
        nameInput.removeTextChangedListener(textWatcher);
        emailInput.removeTextChangedListener(textWatcher);
        passwordInput.removeTextChangedListener(textWatcher);
        confirmPasswordInput.removeTextChangedListener(textWatcher);
        countryInput.removeTextChangedListener(textWatcher);

        // Guarded because onCreateView throws before assigning authenticationProvider if the host
        // is not a LoginView.
        if (authenticationProvider != null) {
            authenticationProvider.removeExecutor(this);
            authenticationProvider = null;
        }
        super.onDestroyView();
    }


    @Override
    public void finishAuth() {
        // Uses the same path as the direct start in submitSignUp, so the null checks in
        // startSignUp apply to both.
        startSignUp();
    }

    @Override
    public void onCountrySelected(final String countryName, final String countryCode) {
        try {
            // Setting the text fires the shared watcher, which revalidates the country field when
            // highlighting is on.
            countryInput.setText(countryName);
            countryPickerDialog.dismiss();
            selectedCountryCode = countryCode;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Log.d(TAG, countryName + " countryCode= " + countryCode + " currency " +
                CountryPickerDialogFragment.getCurrency(countryCode));
    }

    /*pressed button*/
    @OnClick({R.id.sign_up_with_facebook, R.id.sign_up_button, R.id.country_input})
    public void onViewClicked(View view) {
        // The throttle check comes before the switch, so all three bound views share one throttle
        // window.
        if (!clickDebouncer.isClickAllowed()) return;
        switch (view.getId()) {
            case R.id.sign_up_with_facebook:
                if (authenticationProvider != null)
                    authenticationProvider.resetAuth();
                else
                    Log.e(TAG, " Cant login using facebook; authenticationProvider == null");
                break;
            case R.id.sign_up_button:
                submitSignUp();
                break;
            case R.id.country_input:
                // Country selection opens the picker instead of free typing.
                loadCountries();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The terms text and its spans are rebuilt on every resume from the current legalLinks
        // URLs.
        setupTermsText();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The code is stored only when a country was picked.
        if (selectedCountryCode != null)
            outState.putString("selected_country_code", selectedCountryCode);
        outState.putBoolean("use_interactive_highlight", interactiveHighlight);
    }

    /**
     * Revalidates if it's highlight for invalid fields is used
     */
    private void revalidateIfHighlighted() {
        if (interactiveHighlight) validateInputs();
    }

    private void markInvalid(View v) {
        // Views that are not CustomEditText are ignored; the activated state is what marks an
        // input as invalid.
        if (v instanceof CustomEditText) v.setActivated(true);
    }

    private void markValid(View v) {
        if (v instanceof CustomEditText) v.setActivated(false);
    }
}
