/*
 * Runs the email, Facebook, sign-up and password-reset flows against the users API and routes the
 * signed-in user to the next screen. Each of the four flow methods cancels the current call,
 * records which flow it is, and enqueues a Retrofit call. On success, its LoginResponseCallback
 * stores the access token and starts two parallel reactive requests: the current user's info and
 * the SDK token pair. When a user is pending and SDK tokens are stored, handleLogin logs out the
 * Realm data, reports the login to Mixpanel and picks an intent from any saved deep link. Failures
 * of the current login call and of either follow-up request go through cancelRequests, and results
 * reach the screen through LoginCallback, which detach removes.
 */
package app.login;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.R;
import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.api.model.error.ErrorResponseEntity;
import com.syvonex.player.core.api.model.password.reset.ResetPasswordData;
import com.syvonex.player.core.api.model.user.AuthSyvonexSdkEntity;
import com.syvonex.player.core.api.model.user.LoginData;
import com.syvonex.player.core.api.model.user.LoginFacebookData;
import com.syvonex.player.core.api.model.user.SignUpData;
import com.syvonex.player.core.api.model.user.UserInfoEntity;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.ui.clubs.ClubsInviteActivity;
import com.syvonex.player.ui.main.NavigationActivity;

import analytics.EventBuilder;

import api.TokenStore;
import api.UsersApi;

import auth.login.CurrentUserRequest;
import auth.login.LoginSyvonexSdkUseCase;

import app.player.control.ErrorView;

import app.storage.RealmTask;
import app.storage.ToastFacade;

import di.CommonFactory;

import app.event.gson.EventGsonProvider;

import io.realm.Realm;

import app.model.Competitor;
import app.model.EventModel2;

import app.api.ApiHelper;

import app.setup.DefaultAppConfig;

import app.sharing.DeepLinksUtils;
import app.sharing.EnvironmentUtils;

import app.realm.RealmDbHelper;

import app.error2.DefaultErrorSubscriber;

import app.util.ExceptionLogger;
import app.util.LocalStore;

import java.lang.annotation.Annotation;
import java.util.LinkedList;
import java.util.List;

import kotlin.Pair;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginPresenter {
    public static final String TAG = "a";
    private final CommonFactory component;
    private final String clientId;
    private final ExceptionLogger errorReporter;
    private final ToastFacade messenger;
    /**
     * Intent chosen by handleLogin and handed to the callback; detach clears it.
     */
    private Intent deepLinkIntent;
    private LoginCallback callback;
    /**
     * Whether the user may be sent to the club-invite screen: login() resets it to false, a
     * successful sign-up sets it true, a successful Facebook login sets it from the response's
     * meta isNew flag, and a password reset leaves it as it was.
     */
    private boolean clubInviteAllowed;
    /**
     * User loaded by requestUserInfo, held so handleLogin can run from whichever callback finds
     * both pieces ready; cancelRequests clears it.
     */
    private EventModel2 pendingUser;
    private CurrentUserRequest userRequest;
    /**
     * Latest enqueued login-type call; LoginResponseCallback.onFailure compares against it to
     * ignore calls that a newer request replaced.
     */
    private Call<UserInfoEntity> loginCall;
    /**
     * Flow currently running, set by the four flow methods after cancelCurrentCall nulls it;
     * handleLogin and cancelRequests read this field, while LoginResponseCallback keeps its own
     * copy from when its call was made.
     */
    private LoginExecutor executor;
    private LoginSyvonexSdkUseCase authRequest;

    /**
     * Error sink for the reactive subscribers: shows the message as a long toast centred
     * horizontally with a 0.08 offset; onReset does nothing.
     */
    private ErrorView viewListener = new ErrorView() {
        @Override
        public void showError(String message) {
            messenger
                    .showTextOffset(message, Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL, 0.08f);
        }

        public void onReset() {
        }
    };

    /**
     * The logger and toast helper are taken from the factory once; the factory itself is kept for
     * building services per request.
     */
    public LoginPresenter(LoginCallback authCallback, CommonFactory component, String clientId) {
        this.component = component;
        this.errorReporter = component.getExceptionLogger();
        this.clientId = clientId;
        messenger = component.getToastFacade();
        callback = authCallback;
    }

    /**
     * After this, handleLogin and onResponse log and stop, and cancelRequests skips onLoginFailed,
     * since each checks for a null callback.
     */
    public void detach() {
        callback = null;
        this.deepLinkIntent = null;
    }

    public boolean isClubInviteAllowed() {
        return clubInviteAllowed;
    }

    private void handleLogin(EventModel2 user) {
        if (callback == null) {
            Log.e(TAG, "Can't login. authCallback == null");
            return;
        }

        SyvonexApplicationCore app = SyvonexApplicationCore.getInstance();

        // Logs out the Realm data, closes this task's Realm instance and only then deletes the
        // static Realm, all before any analytics or navigation.
        new RealmTask(TAG) {
            @Override
            protected void doInRealm(Realm realm) {
                RealmDbHelper helper = RealmDbHelper.INSTANCE;
                helper.logoutRealm(realm);
                realm.close();
                Log.d("Realm", "Realm closed in:" + LoginPresenter.TAG + ". Thread:" + Thread.currentThread().getId());
                helper.deleteStaticRealm();
            }
        }.run();

        // The event carries the user's role and auth provider.
        JSONObject eventProps = new EventBuilder(errorReporter)
                .withProperty("UserRole", user.getRole())
                .withProperty("Provider", user.getProvider())
                .build();

        // The event distinct id and the people profile both use the user id, so the UserLogin
        // event and the Role property attach to the same person; flush sends queued data right
        // away instead of waiting for the next batch.
        MixpanelAPI mixpanel = component.getMixpanel();
        mixpanel.identify(user.getId());
        mixpanel.getPeople().identify(user.getId());
        mixpanel.getPeople().set("Role", user.getRole());
        mixpanel.track("UserLogin", eventProps);
        mixpanel.flush();

        // Only the password-reset flow confirms the new password; makeToast may return null, hence
        // the check.
        if (LoginExecutor.RESET_PASSWORD.equals(executor)) {
            Toast toast = messenger.makeToast(R.string.login_resetpass_new_password_created, Toast.LENGTH_SHORT, Gravity.NO_GRAVITY, 0.08f);
            if (toast != null)
                toast.show();
        }

        LocalStore localStore = new LocalStore(app);
        String deepLink = localStore.getDeepLink();
        String deepLinkAction = localStore.getDeepLinkAction();

        // Without a valid deep link, a password reset always goes to navigation tab 0; other flows
        // go to the club-invite screen only when clubInviteAllowed is true and the app config
        // enables skipping the intro, otherwise to navigation tab 0.
        if (!localStore.isValidDeepLink(deepLinkAction, deepLink)) {
            if (executor.equals(LoginExecutor.RESET_PASSWORD))
                deepLinkIntent = NavigationActivity.createIntent(app, 0);
            else
                deepLinkIntent = clubInviteAllowed && new DefaultAppConfig().isSkipIntroEnabled()
                        ? ClubsInviteActivity.createIntent(app)
                        : NavigationActivity.createIntent(app, 0);
        } else {
            // deepLinkIntent is not reassigned before this switch, so it still holds its value
            // from before this call (null after construction or detach).
            switch (deepLinkAction) {
                case "join-to-club":
                    // Club ids the user already has, gathered from both their clubs and the clubs
                    // they administer.
                    List<String> invitedClubIds = new LinkedList<>();

                    // Add clubs from clipList
                    List<Competitor> clipList = user.getClubs();
                    if (clipList != null) {
                        for (Competitor competitor : clipList) {
                            invitedClubIds.add(competitor.getClubId());
                        }
                    }

                    // Add clubs from highlight list
                    List<Competitor> playerList = user.getAdminClubs();
                    if (playerList != null) {
                        for (Competitor competitor : playerList) {
                            invitedClubIds.add(competitor.getClubId());
                        }
                    }

                    DeepLinksUtils deepLinksUtils = DeepLinksUtils.INSTANCE;
                    // The ids parsed from the deep link are filtered against that list.
                    List<String> clubIdsToJoin = deepLinksUtils.filterNewClubIds(deepLinksUtils.parseClubsList(deepLink), invitedClubIds);

                    // When the invite screen is not allowed, the field keeps its earlier value.
                    deepLinkIntent = clubInviteAllowed && new DefaultAppConfig().isSkipIntroEnabled()
                            ? ClubsInviteActivity.createIntent(app)
                            : deepLinkIntent;

                    // A non-empty result goes to the callback and returns without clearing the
                    // stored deep link or calling handleIntent; an empty one clears the local
                    // store and falls through to handleIntent.
                    if (!clubIdsToJoin.isEmpty()) {
                        callback.onDeepLinkJoin(deepLinkIntent, clubIdsToJoin);
                        return;
                    } else {
                        Log.e(TAG, " Clear deepLink ");
                        localStore.clear();
                    }
                    break;
                // All three sharing actions hand the raw action and link to the callback and skip
                // handleIntent.
                case "clipSharing":
                case "sharing":
                case "playerHighlightSharing":
                    callback.onSharingDeepLink(deepLinkAction, deepLink, deepLinkIntent);
                    return;
                // Any other action is logged and routed like a login without a deep link, except
                // that a password reset is not forced to navigation here.
                default:
                    Log.i(TAG, "Undefined deepLinkAction = " + deepLinkAction);
                    deepLinkIntent = clubInviteAllowed && new DefaultAppConfig().isSkipIntroEnabled()
                            ? ClubsInviteActivity.createIntent(app)
                            : NavigationActivity.createIntent(app, 0);
            }
        }
        callback.handleIntent(deepLinkIntent);
    }

    /**
     * Fetches the SDK token and signature using the stored access token.
     */
    private void requestAuth(ApiHelper apiHelper, final TokenStore tokenStore) {
        UsersApi authApi = component.getServiceFactory().getRxServiceWithToken(apiHelper, UsersApi.class,
                tokenStore.getAccessToken(), EventGsonProvider.INSTANCE.getGson(), false);

        authRequest = new LoginSyvonexSdkUseCase(component.getSchedulersFactory(), authApi);
        authRequest.execute(new DefaultErrorSubscriber<AuthSyvonexSdkEntity>(viewListener, TAG, component.getExceptionProcessor()) {
            @Override
            public void onNext(AuthSyvonexSdkEntity entity) {
                super.onNext(entity);
                // Empty strings are stored when the response has no included entry or its first
                // entry has no id.
                String token = "";
                String signature = "";

                if (entity.getIncluded() != null && !entity.getIncluded().isEmpty()) {
                    AuthSyvonexSdkEntity.Id id = entity.getIncluded().get(0).getId();
                    if (id != null) {
                        token = id.getToken();
                        signature = id.getSignature();
                    }
                }
                // The pair goes to the token store, which requestUserInfo checks, and to the
                // environment settings for the current API environment.
                tokenStore.setSdkTokens(new Pair<>(token, signature));
                EnvironmentUtils.setEnvironment(component.getApiHelper().getEnvironmentType(), token, signature);
                // If user info arrived first, the login completes here.
                if (pendingUser != null) {
                    handleLogin(pendingUser);
                }
            }

            @Override
            public void onError(Throwable e) {
                // After the default error handling, the whole login is rolled back.
                super.onError(e);
                cancelRequests();
            }
        });
    }

    /**
     * Wipes every object in the local Realm in one transaction, then loads the current user with
     * the access token.
     */
    private void requestUserInfo(ApiHelper apiHelper, final TokenStore tokenStore) {
        UsersApi userApi = component.getServiceFactory().getRxServiceWithToken(apiHelper, UsersApi.class,
                tokenStore.getAccessToken(), EventGsonProvider.INSTANCE.getGson(), true);
        new RealmTask(TAG) {
            @Override
            protected void doInRealm(Realm realm) {
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.deleteAll();
                    }
                });
            }
        }.run();

        userRequest = new CurrentUserRequest(userApi);
        userRequest.execute(new DefaultErrorSubscriber<EventModel2>(viewListener, TAG, component.getExceptionProcessor()) {
            @Override
            public void onNext(EventModel2 eventModel2) {
                super.onNext(eventModel2);
                // Kept so requestAuth's callback can finish the login if it arrives later.
                pendingUser = eventModel2;

                if (callback != null)
                    callback.onUserInfoLoaded();

                // Stored SDK tokens let the login complete here without waiting for requestAuth.
                if (tokenStore.getSdkTokens() != null) {
                    handleLogin(pendingUser);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                cancelRequests();
            }
        });
    }

    /**
     * Rolls back a login: clears both tokens, unsubscribes and forgets both follow-up requests,
     * drops the pending user and reports the failure with the current executor, which is null
     * after a bare cancelCurrentCall.
     */
    private void cancelRequests() {
        TokenStore tokenStore = component.getTokenStore();
        tokenStore.clearAccessToken();
        tokenStore.clearSdkTokens();

        if (userRequest != null) {
            userRequest.unsubscribe();
            userRequest = null;
        }
        if (authRequest != null) {
            authRequest.unsubscribe();
            authRequest = null;
        }
        pendingUser = null;

        if (callback != null)
            callback.onLoginFailed(executor);
    }

    /**
     * Starts the user-info and SDK-token requests without waiting for either; their callbacks
     * decide when handleLogin runs.
     */
    private void startRequests() {
        ApiHelper apiHelper = component.getApiHelper();
        TokenStore tokenStore = component.getTokenStore();
        UsersApi usersApi = component.getServiceFactory().getRxServiceWithToken(apiHelper, UsersApi.class, tokenStore.getAccessToken(), EventGsonProvider.INSTANCE.getGson(), false);

        requestUserInfo(apiHelper, tokenStore);
        requestAuth(apiHelper, tokenStore);
    }

    /**
     * Each request method builds a non-reactive UsersApi with no access token, stores the call in
     * loginCall and enqueues it with a callback bound to the executor set just before.
     */
    private void requestLogin(LoginData loginData) {
        ApiHelper apiHelper = component.getApiHelper();
        UsersApi authApi = component.getServiceFactory().getServiceWithToken(apiHelper, UsersApi.class, null, EventGsonProvider.INSTANCE.getGson(), false);
        loginCall = authApi.login(new DefaultAppConfig().getAuthRoute(), loginData);
        loginCall.enqueue(new LoginResponseCallback(loginCall, executor));
    }

    private void requestFacebookLogin(LoginFacebookData facebookData) {
        ApiHelper apiHelper = component.getApiHelper();
        UsersApi authApi = component.getServiceFactory().getServiceWithToken(apiHelper, UsersApi.class, null, EventGsonProvider.INSTANCE.getGson(), false);
        loginCall = authApi.loginWithFacebook(facebookData);
        loginCall.enqueue(new LoginResponseCallback(loginCall, executor));
    }

    private void requestPasswordReset(ResetPasswordData resetPasswordData) {
        ApiHelper apiHelper = component.getApiHelper();
        UsersApi authApi = component.getServiceFactory().getServiceWithToken(apiHelper, UsersApi.class, null, EventGsonProvider.INSTANCE.getGson(), true);
        loginCall = authApi.resetPassword(resetPasswordData);
        loginCall.enqueue(new LoginResponseCallback(loginCall, executor));
    }

    private void requestSignUp(SignUpData signUpData) {
        ApiHelper apiHelper = component.getApiHelper();
        UsersApi authApi = component.getServiceFactory().getServiceWithToken(apiHelper, UsersApi.class, null, null, true);
        loginCall = authApi.signUp(signUpData);
        loginCall.enqueue(new LoginResponseCallback(loginCall, executor));
    }

    /**
     * Email login also resets clubInviteAllowed, which only sign-up and Facebook responses set
     * again.
     */
    public void login(LoginData loginData) {
        cancelCurrentCall();
        clubInviteAllowed = false;
        this.executor = LoginExecutor.LOGIN_EXECUTOR;
        requestLogin(loginData);
    }

    public void signUp(SignUpData signUpData) {
        cancelCurrentCall();
        this.executor = LoginExecutor.SIGN_UP_EXECUTOR;
        requestSignUp(signUpData);
    }

    public void resetPassword(ResetPasswordData resetPasswordData) {
        cancelCurrentCall();
        this.executor = LoginExecutor.RESET_PASSWORD;
        requestPasswordReset(resetPasswordData);
    }

    public void loginWithFacebook(LoginFacebookData facebookData) {
        cancelCurrentCall();
        this.executor = LoginExecutor.FACEBOOK_LOGIN_EXECUTOR;
        requestFacebookLogin(facebookData);
    }

    /**
     * Nulls the executor and cancels the latest call if it is still live; the cancelled call's
     * onFailure still runs cancelRequests unless a newer call has replaced loginCall.
     */
    public void cancelCurrentCall() {
        executor = null;
        if (loginCall != null && !loginCall.isCanceled()) {
            loginCall.cancel();
        }
    }

    /**
     * Screen-side hooks: onAuthSuccess once the access token is stored, onUserInfoLoaded when the
     * user arrives, handleIntent or one of the two deep-link hooks when handleLogin finishes, and
     * onLoginFailed on rollback or an unexpected exception.
     */
    public interface LoginCallback {
        void onLoginFailed(LoginExecutor loginExecutor);

        void onDeepLinkJoin(Intent deepLinkIntent, List<String> clubIdsToJoin);

        void onSharingDeepLink(String deepLinkAction, String deepLink, Intent deepLinkIntent);

        void onUserInfoLoaded();

        void handleIntent(Intent intent);

        void onAuthSuccess();
    }

    /**
     * Handles one login-type Retrofit call, holding the call and executor from when it was
     * enqueued so a later flow can't change how its result is read.
     */
    private class LoginResponseCallback implements Callback<UserInfoEntity> {
        private Call<UserInfoEntity> call;
        private LoginExecutor executor;

        LoginResponseCallback(Call<UserInfoEntity> call, LoginExecutor executor) {
            this.executor = executor;
            this.call = call;
        }

        /**
         * Decodes the error body with a converter from a freshly built Retrofit; any conversion
         * error yields an empty ErrorResponseEntity, so the result is never null.
         */
        private ErrorResponseEntity parseError(Response<?> response) {
            Retrofit retrofitApi = component.getServiceFactory().buildRetrofit(component.getApiHelper(), null);
            Converter errorConverter =
                    retrofitApi.responseBodyConverter(ErrorResponseEntity.class, new Annotation[0]);
            try {
                return (ErrorResponseEntity) errorConverter.convert(response.errorBody());
            } catch (Exception e) {
                return new ErrorResponseEntity();
            }
        }

        /**
         * Starts from the generic server message and refines it by status code; other codes keep
         * the generic text.
         */
        private void showError(Response<UserInfoEntity> response, Context context) {
            String errorMessage = context.getString(R.string.server_error_message);
            ErrorResponseEntity errorResponse = parseError(response);

            switch (response.code()) {
                // A 400 message depends on the flow; a password reset keeps the generic one.
                case 400: {
                    if (executor.equals(LoginExecutor.FACEBOOK_LOGIN_EXECUTOR)) {
                        errorMessage = context.getString(R.string.error_unsuccessful_login_message);
                    } else if (executor.equals(LoginExecutor.LOGIN_EXECUTOR)) {
                        errorMessage = context.getString(R.string.error_invalid_credentials_message);
                    } else if (executor.equals(LoginExecutor.SIGN_UP_EXECUTOR)) {
                        errorMessage = context.getString(R.string.error_unsuccessful_signup_message);
                    }
                    break;
                }
                case 422: {
                    errorMessage = context.getString(R.string.error_wrong_input_message);
                    break;
                }
                // A 409 shows the first error's details when they are non-empty; as the last case
                // it needs no break.
                case 409: {
                    ErrorResponseEntity.ErrorEntity error = errorResponse.getErrors().getFirst();
                    if (error != null && error.getDetails() != null && error.getDetails().length() > 0) {
                        errorMessage = error.getDetails();
                    }
                }
            }

            messenger.showTextOffset(errorMessage, Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL, 0.08f);
            Log.w(TAG, response.raw().toString());
        }

        @Override
        public void onFailure(Call<UserInfoEntity> call, Throwable t) {
            // A call that a newer login replaced is ignored. The current one, cancelled too, clears
            // tokens and fires onLoginFailed; only the toast and the stack trace are limited to
            // real failures.
            if (this.call != loginCall) {
                return;
            }
            cancelRequests();
            if (!this.call.isCanceled()) {
                messenger.setGravityOffset(R.string.server_error_message, Toast.LENGTH_LONG, Gravity.NO_GRAVITY, 0.08f);
                t.printStackTrace();
            }
        }

        @Override
        public void onResponse(Call<UserInfoEntity> call, Response<UserInfoEntity> response) {

            // A detached presenter ignores the result, including any token it carries.
            if (callback == null) {
                Log.e(TAG, "Can't login. authCallback == null");
                return;
            }

            SyvonexApplicationCore core = SyvonexApplicationCore.getInstance();
            try {
                if (response.isSuccessful()) {
                    // The previous session is cleared before the new user's data is mapped.
                    SyvonexApplication.getInstance().clearSession();

                    UserInfoEntity userInfoEntity = response.body();
                    UserInfoMapper.fromServerApi(userInfoEntity);

                    // Facebook allows the invite screen only for accounts the server marks as new;
                    // sign-up always allows it.
                    if (LoginExecutor.FACEBOOK_LOGIN_EXECUTOR.equals(executor)) {
                        clubInviteAllowed = userInfoEntity.getMeta() != null && userInfoEntity.getMeta().isNew();
                    } else if (LoginExecutor.SIGN_UP_EXECUTOR.equals(executor)) {
                        clubInviteAllowed = true;
                    }
                    // The first included entry carries the access token the follow-up requests use.
                    String userId = response.body().getIncluded().get(0).getId();
                    SyvonexApplicationCore.getInstance().getCommonFactory().getTokenStore().setAccessToken(userId);

                    // The callback hears of success before the core is prepared and the follow-up
                    // requests start.
                    callback.onAuthSuccess();

                    SyvonexApplicationCore.getInstance().prepare();
                    startRequests();
                } else {
                    // The error toast is shown, the login rolled back, and then an
                    // application-error toast follows.
                    showError(response, core);
                    cancelRequests();
                    messenger.setGravityOffset(R.string.application_error, Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL, 0.08f);
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorReporter.logToCrashlytics(e);
                callback.onLoginFailed(executor);
                messenger.setGravityOffset(R.string.application_error, Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL, 0.08f);
            }
        }
    }
}
