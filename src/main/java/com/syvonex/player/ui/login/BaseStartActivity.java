/*
 * Runs the start screen's sign-in flow: Facebook login, push-token registration, server token
 * cleanup, shared-link lookups and the final jump to the next screen. onCreate binds the views,
 * restores the API environment, gets the presenter from the subclass and starts token generation
 * when no token is stored yet. Token generation enqueues StoreTokenJobIntentService and listens
 * for the local "registrationCompleted" broadcast. That broadcast then either sends stored
 * Facebook credentials to the presenter or finishes the waiting executor that matches
 * pendingExecutor. Failure paths call notifyWaitingExecutors, which restarts every live executor
 * held by weak reference. Navigation goes through handleIntent, which defers until the highlights
 * and events-counter presenters can resolve a tab; setHighlightsVisible and onCounterUpdated retry
 * it through the pendingStartNavigation and pendingEventsNavigation flags.
 */
package com.syvonex.player.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.appbar.AppBarLayout;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.R;
import com.syvonex.player.core.api.model.password.reset.CheckResetCodeEntityParcelable;
import com.syvonex.player.core.api.model.user.DeviceToken;
import com.syvonex.player.core.api.model.user.LoginFacebookData;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.event.EventsCounter;
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight;
import com.syvonex.player.gcm.StoreTokenJobIntentService;
import com.syvonex.player.ui.clubs.ClubsInviteActivity;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.login.country_picker.Country;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.splash.AboutActivity;

import app.analytics.ShareClipTracker;
import app.api.ApiHelper;
import app.api.Environment2;
import app.setup.DefaultAppConfig;
import app.setup.NetworkAwareActivity;
import di.CommonFactory;
import app.events.EventsCounterPresenter;
import app.events.EventsCounterView;
import app.sharing.ShareInfoHelper;
import app.sharing.TokenDeleter;
import app.highlights.presenter.ClubsPresenter;
import app.highlights.presenter.ClubsView;
import app.highlights.presenter.ClubsViewAdapter;
import app.highlights.presenter.HighlightsPresenter;
import app.highlights.presenter.HighlightsView;
import app.error2.LoadMode;
import app.login.LoginPresenter;
import app.ui.DefaultTabSelector;
import deeplink2.DeepLinkSharePresenter;
import deeplink2.GetShareIdView;
import deeplink2.ShareClipView;
import deeplink2.SharedClipPresenter;
import deeplink2.SharedHighlightPresenter;
import deeplink2.SharedHighlightView;
import gcm.token.TokenManager;
import app.util.AppUtils;
import app.util.Preferences;
import app.util.ValidationUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Displays login controls using corresponding {@link LoginView}
 *
 * @see LoginPresenter
 */
public abstract class BaseStartActivity extends NetworkAwareActivity implements LoginView,
        GetShareIdView, LoginPresenter.LoginCallback, EventsCounterView, ShareClipView, HighlightsView, SharedHighlightView {

    public static final String TAG = "BaseStartActivity";

    /**
     * Made visible, with activityStart hidden, when handleIntent swaps in the welcome fragment.
     */
    @BindView(R.id.fragment_placeholder)
    protected FrameLayout fragmentPlaceholder;

    /**
     * Root of the login form; handleIntent sets it to GONE before showing the welcome fragment.
     */
    @BindView(R.id.activity_start)
    ConstraintLayout activityStart;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    /**
     * Facebook callback manager for {@link LoginManager}
     */
    protected CallbackManager callbackManager;
    /**
     * Set to true just before the token job is enqueued. It is cleared by the registration
     * receiver and in onResume. While true, runFcmTokenGeneration does nothing, and a Facebook
     * login waits for the receiver instead of starting another job.
     */
    protected boolean tokenUpdateInProgress = false;

    /**
     * Created in onCreate from the preferences, so hasPendingAuth and isAuthTypeAvailable must not
     * run before onCreate.
     */
    private TokenManager tokenManager;
    /**
     * Created once on first token generation and reused. It is unregistered in onPause and
     * registered again in onResume.
     */
    private BroadcastReceiver registrationReceiver;
    /**
     * Current showed login executor
     */
    private app.login.LoginExecutor pendingExecutor;
    /**
     * List of loginExecutor in pendingState (for notifying)
     */
    protected List<WeakReference<LoginExecutor>> waitingExecutors = new LinkedList<>();

    /**
     * Filled from the launch intent only when resetPasswordMode is true in onCreate; otherwise it
     * stays null.
     */
    protected CheckResetCodeEntityParcelable resetPasswordResponse;
    /**
     * Indicates that forgot password is going on
     */
    protected boolean resetPasswordMode = false;
    /**
     * At most one dialog is kept; showProgress dismisses the open one before creating a new one.
     */
    private ProgressDialog progressDialog;
    /**
     * Presenter implementing login actions
     */
    private LoginPresenter presenter;

    /**
     * Only isFacebookEnabled is used here. When it returns false, initFacebook skips setup and
     * callbackManager stays null.
     */
    protected DefaultAppConfig facebookHelper = new DefaultAppConfig();

    /**
     * Each sharing presenter is destroyed before it is replaced and again in onDestroy, so only
     * one of each kind runs.
     */
    private DeepLinkSharePresenter sharingTask;

    private SharedHighlightPresenter playerHighlightSharingTask;

    private SharedClipPresenter clipSharingTask;

    /**
     * Created in onUserInfoLoaded. While it is null or has active requests, handleIntent defers
     * with pendingStartNavigation.
     */
    HighlightsPresenter loaderThread;

    /**
     * The Facebook credentials are set on a successful Facebook login and kept across recreation
     * through onSaveInstanceState. When both are non-null, the registration receiver sends them to
     * the backend instead of resuming an executor.
     */
    private String facebookUserToken;
    private String facebookUserId;
    /**
     * Created in onCreate; until then logoClicked skips scheduling the counter reset.
     */
    @Nullable
    private Handler handler;

    /**
     * Counts logo taps; the count resets only after a pause of 400 ms between taps.
     */
    private int logoClickCount = 0;

    /**
     * The destination for handleIntent. Deep-link, club, clip and highlight callbacks overwrite it
     * first, and handleIntent replaces null with NavigationActivity.createIntent(this, 0).
     */
    private Intent startNextIntent;

    private Preferences userSession;

    /**
     * Refilled in place by loadCountries; getCountries hands out this same list.
     */
    ArrayList<Country> countries = new ArrayList<>();

    /**
     * Posted 400 ms after each tap. Every new tap removes the pending post, so the count resets
     * only after 400 ms with no taps.
     */
    private Runnable resetLogoClickCountTask = new Runnable() {
        @Override
        public void run() {
            logoClickCount = 0;
        }
    };

    /**
     * Registered with LoginManager in initFacebook. It receives the results that onActivityResult
     * forwards to callbackManager.
     */
    private final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            Set<String> permissionsGranted = loginResult.getRecentlyGrantedPermissions();
            Set<String> permissionsDenied = loginResult.getRecentlyDeniedPermissions();
            // The error appears only when email was both not granted and explicitly denied in this
            // request. For example, granted {public_profile} with denied {email} shows the error.
            // Granted {public_profile} with denied {} goes on to sign in.
            if (!permissionsGranted.contains("email") && permissionsDenied.contains("email")) {
                messageDisplay.setGravityOffset(R.string.error_login_with_facebook, Toast.LENGTH_LONG, 1, 0.08F);
            } else {
                // The dialog stays up until a presenter callback, cancel, or onPause hides it.
                showProgress(true, getString(R.string.login_start_sign_up_facebook_progressbar));
                AccessToken token = loginResult.getAccessToken();
                facebookUserId = token.getUserId();
                facebookUserToken = token.getToken();
                // With no push token yet, showAuthType records the Facebook executor and starts
                // token generation; the receiver later sees the stored credentials. If
                // isAuthTypeAvailable returns true, it has started deleting the old server token,
                // and its callback calls showAuthType. Otherwise the data is sent right away.
                if (!hasPendingAuth()) {
                    if (!tokenUpdateInProgress) {
                        showAuthType(app.login.LoginExecutor.FACEBOOK_LOGIN_EXECUTOR);
                    } else {
                        // Nothing else is needed here: the running job's broadcast finds
                        // facebookUserId and facebookUserToken set and continues the login.
                        Log.w(TAG, "Token update in progress. Waiting token for login using Facebook");
                    }
                } else if (!isAuthTypeAvailable(app.login.LoginExecutor.FACEBOOK_LOGIN_EXECUTOR)) {
                    sendFacebookLoginData();
                }
            }
        }

        @Override
        public void onCancel() {
            Log.e(TAG, " onCancel");
            messageDisplay.showTextOffset(getString(R.string.login_start_cancel_while_connecting), Toast.LENGTH_LONG, 0, 0.08F);
            // Hides the dialog opened by resetAuth or onSuccess.
            showProgress(false, null);
        }

        @Override
        public void onError(FacebookException error) {
            Log.e(TAG, " onError" + error.getMessage());
            messageDisplay.showTextOffset(getString(R.string.error_connecting_facebook), Toast.LENGTH_LONG, 0, 0.08F);
            showProgress(false, null);
        }
    };

    /**
     * Volatile, so a write made on one thread is seen on others. It is set when the counters
     * cannot resolve a tab yet, and onCounterUpdated retries handleIntent.
     */
    private volatile boolean pendingEventsNavigation = false;
    /**
     * Set when the highlights presenter is missing or busy; setHighlightsVisible retries
     * handleIntent.
     */
    private volatile boolean pendingStartNavigation = false;

    /**
     * Continues facebook started login from notifying executor
     *
     * @param authExecutor authTypeExecutor
     */
    private void resumeWaitingExecutor(
            app.login.LoginExecutor authExecutor) {
        // Finishes only the first live executor that supports the given type. Cleared references
        // met before that match are removed; entries after it are not visited.
        if (authExecutor != null) {
            Iterator<WeakReference<LoginExecutor>> iterator = waitingExecutors.iterator();
            while (iterator.hasNext()) {
                WeakReference<LoginExecutor> executorWeakReference = iterator.next();
                LoginExecutor LoginExecutor = executorWeakReference.get();
                if (LoginExecutor != null) {
                    // The break means at most one executor is finished per call.
                    if (LoginExecutor.supportsAuthType(authExecutor)) {
                        LoginExecutor.finishAuth();
                        break;
                    }
                } else {
                    iterator.remove();
                }
            }
        } else {
            Log.i(TAG, "No waiting executors");
        }
    }

    /**
     * Enqueue {@link StoreTokenJobIntentService} to get registration token and save it to backend
     */
    private void runFcmTokenGeneration() {
        Log.d(TAG, " runFcmTokenGeneration ");
        // 9000 is the request code that onActivityResult matches for the Play services dialog. The
        // flag check keeps a second job from being enqueued while one is running.
        if (checkPlayServices(this, 9000) && !tokenUpdateInProgress) {
            // Registration here happens only when the receiver is first created; onResume handles
            // later registrations.
            if (registrationReceiver == null) {
                registrationReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Cleared first, so a later call may enqueue a new job.
                        tokenUpdateInProgress = false;

                        // The replacement message is shown only when the service marks the token
                        // as replaced.
                        boolean isReplaceToken = intent.getBooleanExtra("isReplaceToken", false);
                        if (isReplaceToken) {
                            String message = intent.getStringExtra("replaceMessage");
                            messageDisplay.showTextOffset(message, Toast.LENGTH_SHORT, 1, 0.08F);
                        }

                        // Both credentials present means a Facebook login finished before the
                        // token was ready. If isAuthTypeAvailable returns true, it deletes the old
                        // server token and calls showAuthType again instead of sending now.
                        if (facebookUserId != null && facebookUserToken != null) {
                            if (!isAuthTypeAvailable(pendingExecutor)) {
                                sendFacebookLoginData();
                            }
                        } else {
                            // Without Facebook credentials, the executor stored by showAuthType is
                            // resumed. A null pendingExecutor (after onCancel) only logs.
                            resumeWaitingExecutor(pendingExecutor);
                        }
                    }
                };
                LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                        new IntentFilter("registrationCompleted"));
            }
            Intent intent = new Intent(this, StoreTokenJobIntentService.class);
            // Set before enqueueing, so overlapping calls see the job as running.
            tokenUpdateInProgress = true;
            StoreTokenJobIntentService.Companion.enqueueWork(this, intent);
        }
    }

    /**
     * Checks the device for google play services support.
     * If google play services are available the method returns true.
     * Otherwise shows the resolution dialog when the error is resolvable by the user,
     * or finishes the activity when it is not.
     */
    private boolean checkPlayServices(Activity activity, int playServicesResolutionRequest) {
        // Every non-SUCCESS result returns false, in one of three ways: a resolution dialog, a
        // crash-log entry, or finishing the activity.
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                // A dialog fragment cannot be shown on a finishing or destroyed activity, so the
                // failure is logged instead.
                if (!isFinishing() && !isDestroyed()) {
                    googleApiAvailability.showErrorDialogFragment(activity, resultCode, playServicesResolutionRequest);
                } else {
                    String message = "PlayServices error. Can't proceed with play services configuration; Activity is destroying";
                    Log.e(TAG, message);
                    commonFactory.getExceptionLogger().logToCrashlytics(new IllegalStateException(message));
                }
            } else {
                // An unresolvable error leaves no way to get a token, so the user is told and the
                // activity is finished.
                messageDisplay.setGravityOffset(R.string.error_cannot_login_because_of_play_services, Toast.LENGTH_LONG, 1, 0.08F);
                Log.i(TAG, "This device is not supported.");
                activity.finish();
            }
            return false;
        }

        return true;
    }

    @NonNull
    public static Intent createStartIntent(@NonNull Context context) {
        // The intent targets StartActivity. With SINGLE_TOP, an instance already on top receives
        // it instead of a new one being created.
        Intent i = new Intent(context, StartActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return i;
    }

    private void setupToolbar() {
        // Installs the toolbar only when no action bar exists, then blanks the title.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }
    }

    /**
     * Called in onCreate after createPresenter, so subclasses may use the presenter when building
     * views.
     */
    protected abstract void setupViews();

    private void initFacebook(Bundle savedInstanceState) {
        if (facebookHelper.isFacebookEnabled()) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
            // A fresh start clears the credentials. A restore reads the keys written by
            // onSaveInstanceState; they are absent when no Facebook login had finished.
            if (savedInstanceState == null) {
                facebookUserToken = null;
                facebookUserId = null;
            } else {
                this.facebookUserId = savedInstanceState.getString("facebook_user_id");
                this.facebookUserToken = savedInstanceState.getString("facebook_user_token");
            }
        }
    }

    /**
     * Calls startAuth on every live executor and removes cleared references. Failure paths use it
     * to let the user try again.
     */
    private void notifyWaitingExecutors() {
        Iterator<WeakReference<LoginExecutor>> iterator = waitingExecutors.iterator();

        while (iterator.hasNext()) {
            WeakReference<LoginExecutor> executorWeakReference = iterator.next();
            LoginExecutor executor = executorWeakReference.get();
            if (executor != null) {
                executor.startAuth();
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Send user's facebook data to the backend
     */
    private void sendFacebookLoginData() {
        // The country comes from the resources' locale, and the device id is the active push token
        // from the same preferences.
        String country = getResources().getConfiguration().locale.getCountry();
        String model = Build.MODEL;
        String deviceId = new TokenManager(commonFactory.getPreferences()).getActiveToken();
        DeviceToken deviceToken = new DeviceToken(deviceId, model);
        LoginFacebookData facebookLoginData = new LoginFacebookData(facebookUserId, facebookUserToken, country, deviceToken);
        // The outcome comes back through the LoginPresenter.LoginCallback methods this activity
        // implements.
        presenter.loginWithFacebook(facebookLoginData);
    }

    @Override
    public boolean hasPendingAuth() {
        // True once the token manager holds a push token.
        return tokenManager.isGotToken();
    }

    @Override
    public void setHighlightsVisible(boolean isVisible) {
        // The visibility is stored first. If handleIntent was waiting for the highlights
        // presenter, it is retried with the same destination.
        userSession.setHighlightsVisible(isVisible);
        if (pendingStartNavigation) {
            handleIntent(startNextIntent);
        }
    }

    protected void showProgress(boolean show, @Nullable String title) {
        if (show) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            // Back cancels the dialog, and with it the presenter's call; a touch outside does not.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new Dialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (presenter != null) {
                        presenter.cancelCurrentCall();
                    }
                }
            });
            if (title != null) {
                progressDialog.setMessage(title);
            } else {
                // A null title falls back to the generic connecting message.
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
    public void showError(String message) {
        // Shown as a long toast with the same offset the other errors here use.
        messageDisplay.showTextOffset(message, Toast.LENGTH_LONG, 1, 0.08F);
    }

    /**
     * Removes every entry equal to executor, and any cleared references. setExecutor is the
     * method that adds entries.
     */
    @Override
    public void removeExecutor(LoginExecutor executor) {
        Iterator<WeakReference<LoginExecutor>> iterator = waitingExecutors.iterator();
        while (iterator.hasNext()) {
            WeakReference<LoginExecutor> executorWeakReference = iterator.next();
            LoginExecutor executor2 = executorWeakReference.get();
            if (executor2 != null) {
                if (executor2.equals(executor)) {
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }
    }

    @Override
    public void resetAuth() {
        // When the login view is not visible, progress is hidden, executors are restarted and the
        // network-unavailable message is shown.
        if (isLoginVisible()) {
            if (hasPendingAuth()) {
                // When isAuthTypeAvailable is true, server token deletion has started, and its
                // success path calls showAuthType with the Facebook executor.
                if (!isAuthTypeAvailable(app.login.LoginExecutor.FACEBOOK_LOGIN_EXECUTOR)) {
                    if (!isDestroyed()) {
                        showProgress(true, null);
                    }
                    AccessToken token = AccessToken.getCurrentAccessToken();
                    // An unexpired current token is logged out first, so the permission request
                    // runs again and onSuccess receives fresh credentials.
                    if (token != null && !token.isExpired()) {
                        LoginManager.getInstance().logOut();
                    }
                    LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                }
            } else {
                // With no push token, sign-up waits on token generation through showAuthType.
                showAuthType(app.login.LoginExecutor.SIGN_UP_EXECUTOR);
            }
        } else {
            if (!isDestroyed()) {
                showProgress(false, null);
                notifyWaitingExecutors();
            }
            messageDisplay.setGravityOffset(R.string.error_network_not_available_message, Toast.LENGTH_LONG, 1, 0.08F);
        }
    }

    @Override
    public void showHighlightEvent(PlayerPersonalHighlight data, Event relatedEvent) {
        // The highlight screen becomes the destination, and handleIntent may still defer or show
        // the welcome fragment first.
        startNextIntent = EventActivity.Companion.createHighlightsIntent(this, data, relatedEvent, 2, 1, true, true);
        handleIntent(startNextIntent);
    }

    @Override
    public boolean isLoginVisible() {
        return super.isLoginVisible();
    }

    @Override
    public void showAuthType(app.login.LoginExecutor authExecutor) {
        // Remembered for the registration receiver. Token generation may not start: it is skipped
        // when Play services are missing or a job is already running.
        this.pendingExecutor = authExecutor;
        runFcmTokenGeneration();
    }

    @Override
    public void setToolbarTitle(@NonNull String title) {
        // The title becomes the progress dialog's message; the toolbar title stays blank from
        // setupToolbar.
        showProgress(true, title);
    }

    @Override
    public void setExecutor(LoginExecutor executor) {
        // Duplicates are allowed. removeExecutor drops every entry equal to the executor.
        waitingExecutors.add(new WeakReference<>(executor));
    }

    @Override
    public boolean isAuthTypeAvailable(app.login.LoginExecutor authExecutor) {
        // Returns true only when an access token exists and the push token has visible text, and
        // in that case deletion starts as a side effect. For example, a null access token returns
        // false and does nothing. The true result means "deletion started", and callers hold back
        // their own work.
        String authToken = commonFactory.getTokenStore().getAccessToken();
        String fcmToken = tokenManager.getActiveToken();

        if (authToken != null && ValidationUtils.hasVisibleText(fcmToken)) {
            TokenDeleter.INSTANCE.deleteToken(commonFactory, commonFactory.getApiHelper(),
                    authToken, fcmToken, tokenManager, new TokenDeleter.TokenDeleteCallback() {

                        @Override
                        public void onTokenDeleted(Void response) {
                            // After deletion both token stores are cleared and showAuthType runs
                            // again, which registers a new push token.
                            commonFactory.getTokenStore().clearAccessToken();
                            commonFactory.getTokenStore().clearSdkTokens();
                            showAuthType(authExecutor);
                        }

                        @Override
                        public void onServerTokenDeleteFailed() {
                            notifyWaitingExecutors();
                        }
                    });
            return true;
        }
        return false;
    }

    @Override
    public void showClipError(String message) {
        // The message is ignored; the flow continues to the stored destination.
        handleIntent(startNextIntent);
    }

    @Override
    public void onAuthSuccess() {
        // Double-checked creation under the activity's lock. start runs only when this call
        // created the presenter and it reports no pending tasks.
        if (backgroundThread == null) {
            synchronized (this) {
                if (backgroundThread == null) {
                    backgroundThread = new EventsCounterPresenter(this, commonFactory);
                }
            }
            if(!backgroundThread.hasPendingTasks()) {
                backgroundThread.start();
            }
        }
    }

    /**
     * handleIntent reads its counters to pick the default tab.
     */
    EventsCounterPresenter backgroundThread;

    @Override
    public MixpanelAPI getMixpanel() {
        return super.getMixpanel();
    }

    /**
     * Created on the first club deep link and reused for later ones.
     */
    private ClubsPresenter clubsLoader;

    @Override
    public void onLoginFailed(app.login.LoginExecutor executor) {
        // Clears the pending executor, hides progress, and restarts executors so the user can try
        // again.
        onCancel();
        notifyWaitingExecutors();
    }

    @Override
    public void onDeepLinkJoin(Intent intent, List<String> clubIds) {
        // Stored first, so the club callbacks fall back to this intent.
        this.startNextIntent = intent;

        if (clubsLoader == null) {
            clubsLoader = new ClubsPresenter(clubsLoadListener, commonFactory);
        }
        clubsLoader.loadClubsById(clubIds, LoadMode.LOAD_BY_ID_REFRESH);
    }

    private ClubsView clubsLoadListener = new ClubsViewAdapter<String>() {

        @Override
        public void showClubs(@NonNull List<Club> clubs) {
            // Copied into an ArrayList for createIntentWithClubs. An empty result keeps the intent
            // given to onDeepLinkJoin.
            ArrayList<Club> joinClubs = new ArrayList<>();
            joinClubs.addAll(clubs);
            if (!joinClubs.isEmpty()) {
                startNextIntent = ClubsInviteActivity.createIntentWithClubs(BaseStartActivity.this, joinClubs);
            }
            handleIntent(startNextIntent);
        }

        @Override
        public void onErrorReceived() {
            // A failed club load still navigates to the stored destination.
            handleIntent(startNextIntent);
        }

        @Override
        public void showLoading(String purpose) {
        }

        @Override
        public void hideLoading(String purpose) {
        }
    };

    @Override
    public void hideLoading() {
        Log.d(TAG, " sharingHideProgress ");
    }

    @Override
    public void onSharingDeepLink(@Nullable String deepLinkAction, @Nullable String deepLinkUrl, @Nullable Intent activityIntent) {
        // The intent is stored before any lookup, so showSharedEvent and showShareError can fall
        // back to it.
        String accessToken = commonFactory.getTokenStore().getAccessToken();
        this.startNextIntent = activityIntent;

        if (accessToken != null) {
            // A null action is mapped to "", because a switch on a null String throws
            // NullPointerException; "" then reaches the default branch.
            switch (deepLinkAction != null ? deepLinkAction : "") {
                case "sharing":
                    // Any earlier task of the same kind is destroyed before it is replaced.
                    if (sharingTask != null) {
                        sharingTask.destroy();
                    }
                    sharingTask = new DeepLinkSharePresenter(commonFactory, this, accessToken, deepLinkUrl);
                    sharingTask.start();
                    break;
                case "playerHighlightSharing":
                    if (playerHighlightSharingTask != null) {
                        playerHighlightSharingTask.destroy();
                    }
                    // A URL with no extractable share id is logged to the crash logger, and
                    // executors are restarted instead.
                    String highlightShareToken = ShareInfoHelper.INSTANCE.extractShareId(deepLinkUrl);
                    if (highlightShareToken != null) {
                        playerHighlightSharingTask = SharedHighlightPresenter.Factory.create(this, commonFactory, highlightShareToken);
                        playerHighlightSharingTask.start();
                    } else {
                        String message = "Cant display share info; ClipToken during retrieving from url was missed; url = " + deepLinkUrl;
                        commonFactory.getExceptionLogger().logToCrashlytics(new IllegalStateException(message));
                        Log.e(TAG, message);
                        notifyWaitingExecutors();
                    }
                    break;
                case "clipSharing":
                    if (clipSharingTask != null) {
                        clipSharingTask.destroy();
                    }
                    String clipToken = ShareInfoHelper.INSTANCE.extractShareId(deepLinkUrl);
                    if (clipToken != null) {
                        // The clip presenter is given a share tracker built from this activity,
                        // Mixpanel and the exception logger.
                        clipSharingTask = SharedClipPresenter.Companion.create(new ShareClipTracker(this,
                                getMixpanel(),
                                commonFactory.getExceptionLogger()), commonFactory, clipToken);
                        clipSharingTask.start();
                    } else {
                        String message = "Cant display share info; ClipToken during retrieving from url was missed; url = " + deepLinkUrl;
                        commonFactory.getExceptionLogger().logToCrashlytics(new IllegalStateException(message));
                        Log.e(TAG, message);
                        notifyWaitingExecutors();
                    }
                    break;
                default: {
                    String message = "Cant display share info; deepLinkAction == undefined";
                    commonFactory.getExceptionLogger().logToCrashlytics(new IllegalStateException(message));
                    Log.e(TAG, message);
                    notifyWaitingExecutors();
                }
            }
        } else {
            // Without an access token nothing is loaded; executors are restarted so the login can
            // continue.
            String message = "Cant display share info; AccessToken == null";
            Log.e(TAG, message);
            notifyWaitingExecutors();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // Clears both deferral flags first, so each call decides afresh whether it has to wait.
        this.startNextIntent = intent;
        pendingEventsNavigation = false;
        pendingStartNavigation = false;

        // When club invites are allowed, the welcome fragment takes over with the destination and
        // returns here. If the fragment is already present, the normal navigation below runs.
        if(presenter.isClubInviteAllowed()) {
            Fragment existingWelcomeFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_placeholder);

            if (existingWelcomeFragment == null || !(existingWelcomeFragment instanceof WelcomeScreenFragment)) {
                AppUtils.hideKeyboard(activityStart);
                activityStart.setVisibility(View.GONE);
                fragmentPlaceholder.setVisibility(View.VISIBLE);

                WelcomeScreenFragment welcomeScreenFragment = WelcomeScreenFragment.newInstance(startNextIntent);
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_placeholder, welcomeScreenFragment, WelcomeScreenFragment.TAG)
                    .commit();

                showProgress(false, null);
                return;
            }
        }

        if (startNextIntent == null) {
            // The default destination is NavigationActivity at index 0.
            startNextIntent = NavigationActivity.createIntent(this, 0);
        }

        if (loaderThread != null && !loaderThread.hasActiveRequests()) {
            DefaultTabSelector tabSelector=DefaultTabSelector.INSTANCE;
           // The settings-based tab is resolved first, then the default tab from the event
           // counters. A null result means the counters cannot decide yet.
           startNextIntent=tabSelector.resolveSettingsTabIntent(this,userSession,startNextIntent);
            Intent tabIntent = tabSelector.resolveDefaultTabIntent(this, startNextIntent, backgroundThread.getCounters());
            if (tabIntent != null) {
                showProgress(false, null);
                // CLEAR_TASK together with finish removes the start screen from the back stack.
                tabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Starting an activity from a destroyed one is skipped.
                if (!isDestroyed()) {
                    startActivity(tabIntent);
                    finish();
                }
            } else {
                // onCounterUpdated retries once new counters arrive.
                pendingEventsNavigation = true;
            }
        } else {
            // setHighlightsVisible retries once the highlights result arrives.
            pendingStartNavigation = true;
        }
    }

    @Override
    public void showLoading() {
        Log.d(TAG, " sharingShowProgress ");
    }

    // -- Clicks

    @OnClick(2131362276)
    public void logoClicked() {
        // Example: taps 1 to 5, each within 400 ms of the last, do nothing. Tap 6 makes the count
        // 6 > 5 and opens About, and so does every further quick tap until a 400 ms pause resets
        // the count.
        ++logoClickCount;

        if (logoClickCount > 5) {
            startActivity(new Intent(getApplicationContext(), AboutActivity.class));
        }

        // The pending reset is replaced, so it runs only after the last tap.
        if (handler != null) {
            handler.removeCallbacks(resetLogoClickCountTask);
            handler.postDelayed(resetLogoClickCountTask, 400L);
        }
    }

    @Override
    public LoginPresenter getAuthManager() {
        return presenter;
    }

    /**
     * Handles the result of the play services resolution dialog (the token service is started again)
     * and passes Facebook login results to {@link #callbackManager}.
     *
     * @param requestCode      The integer request code originally supplied to
     *                         startActivityForResult(), allowing you to identify who this
     *                         result came from.
     * @param resultCode       The integer result code returned by the child activity
     *                         through its setResult().
     * @param data             An Intent, which can return result data to the caller
     *                         (various data can be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result of the resolution dialog from checkPlayServices. On RESULT_OK, generation
        // restarts. Otherwise the check runs again, which may show the dialog again or finish the
        // activity. If services are still missing, only the message remains.
        if (requestCode == 9000) {
            if (resultCode == RESULT_OK) {
                runFcmTokenGeneration();
            } else {
                boolean isPlayServices = checkPlayServices(this, 9000);
                if (isPlayServices) {
                    runFcmTokenGeneration();
                } else {
                    messageDisplay.showTextOffset(getString(R.string.error_play_service_resolution_canceled), Toast.LENGTH_LONG, 1, 0.08F);
                }
            }
            // Returns so this result is never forwarded to the Facebook callback manager.
            return;
        }

        // Only the Facebook login request code goes to callbackManager, which calls
        // facebookCallback.
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancel() {
        // With pendingExecutor cleared, a later registration broadcast resumes nothing.
        pendingExecutor = null;
        showProgress(false, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        this.unbinder = ButterKnife.bind(this);

        // tokenManager must exist before hasPendingAuth runs below.
        userSession = commonFactory.getPreferences();
        tokenManager = new TokenManager(userSession);

        setupToolbar();
        initFacebook(savedInstanceState);

        // The intent extra gives the default, and saved state overrides it after recreation.
        resetPasswordMode = getIntent().getBooleanExtra("reset_password", false);
        if (savedInstanceState != null) {
            resetPasswordMode = savedInstanceState.getBoolean("reset_password", resetPasswordMode);
        }

        if (resetPasswordMode) {
            resetPasswordResponse = getIntent().getParcelableExtra("reset_password_response_data");
        }

        // The current type and custom URL are read before initDefaultEnvironment, so a custom URL
        // can be put back after it.
        ApiHelper apiHelper = commonFactory.getApiHelper();
        Environment2 currentType = apiHelper.getEnvironmentType();
        String customUrl = apiHelper.getCurrentUrl();
        Environment2 requestedType = apiHelper.resolveEnvironmentType(true);

        // Created on the thread running onCreate, so the logo reset task runs on the main looper.
        handler = new Handler();

        apiHelper.initDefaultEnvironment();

        if (currentType == Environment2.CUSTOM) {
            apiHelper.setEnvironment(requestedType);
            apiHelper.setCustomUrl(customUrl);
        } else {
            apiHelper.setEnvironment(requestedType);
        }

        // The presenter must exist before setupViews and before any callback that uses it.
        presenter = createPresenter(this, commonFactory);

        setupViews();

        // With a token already stored, generation waits until an auth type asks for it.
        if (!hasPendingAuth()) {
            runFcmTokenGeneration();
        }

        // Passing null fills the list without notifying anyone.
        loadCountries(null);
    }

    /**
     * Subclasses supply the presenter and hand it this activity as its callback.
     */
    protected abstract LoginPresenter createPresenter(LoginPresenter.LoginCallback loginCallback,
                                                      CommonFactory commonFactory);

    @Override
    protected void onDestroy() {
        // Releases the sharing and highlights presenters. The login presenter's call is cancelled
        // before it is detached.
        super.onDestroy();

        if (sharingTask != null) {
            sharingTask.destroy();
        }

        if (loaderThread != null) {
            loaderThread.destroy();
        }

        if (clipSharingTask != null) {
            clipSharingTask.destroy();
        }

        if (playerHighlightSharingTask != null) {
            playerHighlightSharingTask.destroy();
        }

        if (presenter != null) {
            presenter.cancelCurrentCall();
            presenter.detach();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A completion broadcast sent while paused is not delivered, and onResume clears
        // tokenUpdateInProgress so generation can start again.
        if (registrationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
        }

        if (messageDisplay != null) {
            messageDisplay.cancel();
        }

        // The dialog is not shown again on resume; later callbacks create a new one if needed.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Unregistered before registering, so the receiver is registered only once.
        if (registrationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationReceiver);
            LocalBroadcastManager.getInstance(this).registerReceiver(registrationReceiver,
                    new IntentFilter("registrationCompleted"));
        }
        // Cleared on every resume, so the next call can enqueue a new job even if one was
        // interrupted.
        tokenUpdateInProgress = false;
    }

    /**
     * {@inheritDoc}
     * Saves reset password mode and the Facebook user data.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The Facebook pair is saved only when both values are set; initFacebook reads the same
        // keys.
        savedInstanceState.putBoolean("reset_password", resetPasswordMode);

        if (facebookUserToken != null && facebookUserId != null) {
            savedInstanceState.putString("facebook_user_token", facebookUserToken);
            savedInstanceState.putString("facebook_user_id", facebookUserId);
        } else {
            Log.e(TAG, "No data for saving");
        }
    }

    @Override
    public void onUserInfoLoaded() {
        // Same double-checked creation as onAuthSuccess. The highlights presenter starts only when
        // newly created with no active requests.
        if (loaderThread == null) {
            synchronized (this) {
                if (loaderThread == null) {
                    loaderThread = new HighlightsPresenter(this, commonFactory);
                }
            }
            if(!loaderThread.hasActiveRequests()) {
                loaderThread.start();
            }
        }
    }

    @Override
    public void showSharedEvent(@Nullable Object response, int sharingRecordType) {
        Context context = getApplicationContext();
        // The destination stored by onSharingDeepLink is captured before it is replaced.
        Intent activityIntent = startNextIntent;

        showProgress(false, null);
        // The share intent is built on top of the stored destination. If the response is null, the
        // flow goes to the stored destination unchanged.
        if (context != null && response != null) {
            startNextIntent = ShareInfoHelper.INSTANCE.buildShareIntent(context, response, sharingRecordType, activityIntent);
            handleIntent(startNextIntent);
        } else {
            Log.e(TAG, " Crashed info; Can't show shared info; context = " + context + " object = " + response + " startNextActivityIntent = " + activityIntent);
            handleIntent(activityIntent);
        }
    }

    protected void loadCountries(@Nullable CountriesCallback countriesCallback) {
        // The list is cleared first, so repeated calls do not duplicate entries.
        countries.clear();
        try {
            String[] countriesISO = Locale.getISOCountries();
            for (String iso : countriesISO) {
                // An empty language makes getDisplayCountry return the country name in the default
                // locale, for example "US" to its local name.
                Locale locale = new Locale("", iso);
                String country = locale.getDisplayCountry();
                countries.add(new Country(iso, country));
            }

            // Sorted by String.compareTo, which is case-sensitive code-point order, not locale
            // collation.
            Collections.sort(countries, new Comparator<Country>() {
                @Override
                public int compare(Country country1, Country country2) {
                    return country1.getName().compareTo(country2.getName());
                }
            });

            // onCountriesLoaded runs only when building succeeds. onCountriesFinished runs after
            // it, or after a caught exception.
            if (countriesCallback != null) {
                countriesCallback.onCountriesLoaded(countries);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (countriesCallback != null) {
            countriesCallback.onCountriesFinished();
        }
    }

    /**
     * Returns the same list instance that loadCountries clears and refills, not a copy.
     */
    protected ArrayList<Country> getCountries() {
        return countries;
    }

    /**
     * On success, loaded is called before finished.
     */
    public interface CountriesCallback {
        void onCountriesLoaded(ArrayList<Country> countries);

        void onCountriesFinished();
    }

    @Override
    public void showShareError(String message) {
        // The message is ignored, and the user goes to the stored destination.
        handleIntent(startNextIntent);
    }

    @Override
    public void onErrorReceived() {
        // Hides progress and restarts executors so the user can retry.
        showProgress(false, null);
        notifyWaitingExecutors();
    }

    @Override
    public void onCounterUpdated(EventsCounter counter) {
        // Retries only when handleIntent was waiting for counters.
        if (pendingEventsNavigation) {
            handleIntent(startNextIntent);
        }
    }

    @Override
    public void showClip(PersonalClip clip) {
        // The deep-linked clip becomes the destination before navigation.
        startNextIntent = EventActivity.Companion.createDeepLinkIntent(BaseStartActivity.this, clip, 1, true, 1);
        handleIntent(startNextIntent);
    }

}
