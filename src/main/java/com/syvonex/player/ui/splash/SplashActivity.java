/*
 * Runs the app's launch screen. It plays a splash animation while, for a logged-in user, it loads
 * user info, highlight state, event counters and any clubs offered by a deep link, then starts one
 * next screen. onCreate chooses a default next Intent from the stored access token, onStart
 * resolves a Branch deep link that may replace it, and callbacks such as showUserInfo, showClip or
 * showSharedEvent refine it before each calls startNextScreen. startNextScreen is the single gate:
 * it waits until the animation has finished and highlight requests are idle, then posts a runnable
 * that starts the resolved Intent no sooner than one second after onCreate. The AtomicBoolean
 * flags and two volatile waiting flags let the animation finish listener and the data callbacks
 * arrive in any order, while nextScreenStarted makes the next screen start at most once.
 */
package com.syvonex.player.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.events.EventsCounterPresenter;
import app.events.EventsCounterView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.event.EventsCounter;
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight;
import com.syvonex.player.policy.PolicyScreenActivity;
import com.syvonex.player.ui.clubs.ClubsInviteActivity;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.login.BaseStartActivity;
import com.syvonex.player.ui.main.NavigationActivity;

import app.analytics.ShareClipTracker;
import analytics.Analytics;
import analytics.DeepLink;
import analytics.EventBuilder;
import deeplink.DeepLinkOpenedEvent;
import deeplink2.DeepLinkSharePresenter;
import deeplink2.GetShareIdView;
import deeplink2.SharedClipPresenter;
import deeplink2.SharedHighlightPresenter;
import deeplink2.SharedHighlightView;
import deeplink2.ShareClipView;

import app.events3.ClubRepository;
import app.error2.LoadMode;
import app.highlights.presenter.ClubsPresenter;
import app.highlights.presenter.ClubsView;
import app.highlights.presenter.ClubsViewAdapter;
import app.highlights.presenter.HighlightsPresenter;
import app.highlights.presenter.HighlightsView;
import app.model.Competitor;
import app.model.EventModel2;
import app.player.control.ErrorView;
import app.policy.PrivacyPolicyStore;
import app.setup.AppConfig;
import app.setup.DefaultAppConfig;
import app.sharing.DeepLinksUtils;
import app.sharing.ShareInfoHelper;
import app.api.ApiHelper;
import app.realm.RealmDbHelper;
import app.storage.ToastFacade;
import app.support.SupportApiPresenter;
import app.ui.DefaultTabSelector;
import app.userprofile.MeView;
import app.userprofile.UserInfoPresenter;
import app.util.ClipEventPrefs;
import app.util.ExceptionLogger;
import app.util.LocalStore;
import com.google.firebase.perf.FirebasePerformance;
import realm.TeamRealmProvider;
import com.facebook.appevents.AppEventsLogger;
import di.CommonFactory;

import static app.util.AppUtils.isNotReleaseBuild;
import static app.util.ValidationUtils.hasVisibleText;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Application's splash screen, that also shows app's intro animation.
 */
public class SplashActivity extends AppCompatActivity implements
        GetShareIdView,
        ErrorView,
        MeView,
        EventsCounterView,
        ShareClipView, HighlightsView, SharedHighlightView {

    /**
     * Log tag, also used as the name of the Firebase Performance trace started in onCreate.
     */
    private final static String TAG = "SplashActivity";

    /**
     * Default Realm opened in onCreate after the database probe, read by showError for cached user
     * info and closed in onDestroy.
     */
    private Realm realm;

    /**
     * Wall-clock time taken in onCreate; startNextScreen delays the next screen until at least
     * 1000 ms after this moment.
     */
    private long startTimeMillis;
    private MixpanelAPI mixpanelApi;
    private ToastFacade toaster;

    // User info variables
    private UserInfoPresenter startupPresenter;
    /**
     * Created in onCreate only when an access token exists, like configLoader, clubsLoader and
     * startupPresenter. startNextScreen treats non-null configLoader and syncLoader as the
     * logged-in path, and onDestroy null-checks each before destroying it.
     */
    private HighlightsPresenter syncLoader;
    private EventsCounterPresenter configLoader;
    private ClubsPresenter clubsLoader;

    /**
     * Latest user info, taken either from the server in showUserInfo or from the Realm cache in
     * showError.
     */
    private EventModel2 userInfo;
    /**
     * Club ids the user already belongs to, built by collectClubIds; null until user info arrives.
     */
    private List<String> clubIds;
    /**
     * Club ids parsed from a join-to-club deep link; null unless such a link was opened with a
     * token. loadClubsIfChanged acts only once both lists are non-null.
     */
    private List<String> joinClubIds;

    /**
     * A task, that loads support settings
     */
    private SupportApiPresenter preloader;

    /**
     * Supplies the login-required and remote-config switches, the support parameters and the
     * splash factory used by this activity.
     */
    private final AppConfig configProvider = new DefaultAppConfig();
    private CommonFactory appComponent;
    /**
     * Access token read in onCreate; null or empty means the user is treated as logged out
     * throughout, so shared links are saved to LocalStore instead of being opened.
     */
    private String userToken;

    /**
     * Created by the runnable posted to parentLayout in onCreate; onWindowFocusChanged starts it
     * and onDestroy cancels it.
     */
    private SplashAnimation splashAnimation;

    /**
     * Its runnable shows the splash content, and its duration is how long onWindowFocusChanged
     * waits before starting the animation.
     */
    private SplashAnimationFactory.StartSpec splashLauncher;
    private ExceptionLogger errorReporter;
    private FrameLayout parentLayout;
    /**
     * Clubs loaded for a join-to-club link; when non-empty, the start runnable replaces the next
     * Intent with a ClubsInviteActivity intent that carries them.
     */
    private ArrayList<Club> clubs;

    /**
     * State of the animation.
     */
    private static final class SplashScreenState {

        /**
         * If animation is already finished.
         */
        private final AtomicBoolean animationFinished = new AtomicBoolean(false);
        /**
         * If all preliminary operations are ended to start the next screen.
         */
        private final AtomicBoolean startingPreparationEnded = new AtomicBoolean(false);

        @Override
        public String toString() {
            return "SplashScreenState{" +
                    "isAnimationFinished=" + animationFinished.get() +
                    ", startingPreparationEnded=" + startingPreparationEnded.get() +
                    '}';
        }
    }

    /**
     * Intent that will be started as soon as it will become available - it may start immediately
     * after startup, if user server data will be successfully loaded before animation ends, or some
     * clip is supposed to be shown, etc - in other case it will be launched after animation ends.
     */
    private Intent startNextActivityIntent;
    /**
     * Shared between the animation finish listener and startNextScreen: startingPreparationEnded
     * records that startNextScreen was called before the animation ended, so the finish listener
     * knows it must call it again.
     */
    private final SplashScreenState screenState = new SplashScreenState();

    /**
     * Set by startNextScreen when no next Intent is resolved after the animation has ended;
     * onCounterUpdated then calls startNextScreen again.
     */
    private volatile boolean nextScreenWaitingForAnimation = false;
    /**
     * Set while highlights are still loading; setHighlightsVisible re-enters startNextScreen.
     */
    private volatile boolean nextScreenWaitingForIntent = false;
    /**
     * Presenters for shared clips, player highlights and share ids. Each start destroys the
     * previous instance first, and onDestroy destroys whatever remains.
     */
    private SharedClipPresenter shareTask;
    private SharedHighlightPresenter playerHighlightTask;
    private DeepLinkSharePresenter deepLinkSharePresenter;
    /**
     * Set once the next screen has been started, so later posted runnables start nothing.
     */
    private final AtomicBoolean nextScreenStarted = new AtomicBoolean(false);

    /**
     * Collect club ids from the highlights and clips model.
     */
    private List<String> collectClubIds(final EventModel2 userInfo) {
        // Ids are the club ids of the member and admin clubs. Null lists are skipped and
        // duplicates are kept.
        final List<String> ids = new LinkedList<>();
        // For member clubs [A, B] and admin clubs [B], the result is [A, B, B]; member ids come
        // first.
        final List<Competitor> clipList = userInfo.getClubs();
        if (clipList != null) {
            for (final Competitor clipModel : clipList) {
                ids.add(clipModel.getClubId());
            }
        }
        final List<Competitor> highlightList = userInfo.getAdminClubs();
        if (highlightList != null) {
            for (final Competitor highlightModel : highlightList) {
                ids.add(highlightModel.getClubId());
            }
        }
        return ids;
    }

    /**
     * Starts clip sharing task for a given url.
     */
    private boolean startClipSharing(final String url) {
        // Returns true only when a token exists and a share id can be extracted; true tells
        // handleDeepLink to skip its final startNextScreen, which leaves the next step to the
        // started presenter.
        if (hasVisibleText(userToken)) {
            // The previous presenter is destroyed so only one shared-clip request is live at a
            // time.
            if (shareTask!=null) {
                shareTask.destroy();
            }
            final String shareId = ShareInfoHelper.INSTANCE
                    .extractShareId(url);
            if (shareId!=null) {
                shareTask = SharedClipPresenter.Companion.create(
                        new ShareClipTracker(this, this.mixpanelApi, this.errorReporter),
                        appComponent,
                        shareId
                );
                shareTask.start();
                return true;
            } else {
                return false;
            }
        } else {
            // User is not logged in - store clip and show it, when user will be authorized
            new LocalStore(this).save("clipSharing", url);
            // Returning false lets handleDeepLink go on to start the pending next screen.
            return false;
        }
    }

    /**
     * Same contract as startClipSharing, for player highlight links: true only when logged in with
     * an extractable share id. Without a token the URL is saved under "playerHighlightSharing"
     * instead.
     */
    private boolean startPlayerHighlightSharing(final String url) {
        if (hasVisibleText(userToken)) {
            if (playerHighlightTask!=null) {
                playerHighlightTask.destroy();
            }

            final String shareId = ShareInfoHelper.INSTANCE
                    .extractShareId(url);
            if (shareId!=null) {
                playerHighlightTask = SharedHighlightPresenter.Factory
                        .create(this, appComponent, shareId);
                playerHighlightTask.start();
                return true;
            } else {
                return false;
            }
        } else {
            // User is not logged in - store highlight and show it, when user will be authorized
            new LocalStore(this).save("playerHighlightSharing", url);
            return false;
        }
    }

    /**
     * Resolves deep links data setting activity supposed to handle them, if they're supposed to start
     * highlights / clips / etc behavior.
     */
    private void handleDeepLink(final Context context,
                                final ApiHelper apiHelper) {

        // Deep links are read only when the config requires login; otherwise the next screen is
        // started at once with the Intent chosen in onCreate.
        if (configProvider.isLoginRequired()) {
            final Branch branch = Branch.getInstance();
            Log.d(TAG, "deep link data_new: " + apiHelper.getEnvironmentType());
            // Branch calls this once the session resolves. Every path that does not return ends at
            // the final startNextScreen; the cases that return early hand that call over to a
            // presenter or clubs callback.
            final Branch.BranchReferralInitListener callback = new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    if (error == null) {
                        if (referringParams != null) {
                            Log.d(TAG, "deep link data_new: " + referringParams.toString());
                            System.out.println(referringParams.toString());
                            // A match that is not guaranteed is only logged; its parameters are
                            // still used.
                            if (!referringParams.optBoolean("+match_guaranteed", false)) {
                                Log.w(TAG, "Deep link without 100% match accuracy");
                            }
                            // org.json optString returns an empty string, not null, for a missing
                            // key, so a link without an action reaches the default case and is
                            // logged as unknown.
                            final String action = referringParams.optString("action");
                            if (action != null) {
                                switch (action) {
                                    case "sharing":
                                        final DeepLinkOpenedEvent deepLinkOpenedEvent = new DeepLinkOpenedEvent(
                                                DeepLink.SHARING
                                        );
                                        deepLinkOpenedEvent.sendWithAutoAttach(
                                                mixpanelApi,
                                                new EventBuilder(errorReporter)
                                        );
                                        final String sharingId = referringParams.optString("shareId");
                                        // Only a non-blank shareId takes this path; a blank one
                                        // breaks out to the final startNextScreen.
                                        if (hasVisibleText(sharingId)) {
                                            // With a token, the share id is resolved now by a
                                            // DeepLinkSharePresenter. Without one, it is kept in
                                            // LocalStore under "sharing" and the next screen
                                            // starts immediately.
                                            if (hasVisibleText(userToken)) {
                                                // Any previous share-id presenter is destroyed first
                                                // so only one request is live.
                                                if (deepLinkSharePresenter != null) {
                                                    deepLinkSharePresenter.destroy();
                                                }
                                                deepLinkSharePresenter = new DeepLinkSharePresenter(
                                                        appComponent,
                                                        SplashActivity.this,
                                                        userToken,
                                                        sharingId
                                                );
                                                deepLinkSharePresenter.start();
                                            } else {
                                                final LocalStore localStore = new LocalStore(context);
                                                localStore.save("sharing", sharingId);
                                                startNextScreen();
                                            }
                                            // Returns so the final startNextScreen neither runs a
                                            // second time on the logged-out path nor runs early on
                                            // the logged-in path before the presenter answers.
                                            return;
                                        }
                                        break;
                                    case "clipSharing":
                                        final DeepLinkOpenedEvent clipSharingEvent = new DeepLinkOpenedEvent(
                                                DeepLink.CLIP_SHARING
                                        );
                                        clipSharingEvent.sendWithAutoAttach(
                                                mixpanelApi,
                                                new EventBuilder(errorReporter)
                                        );
                                        final String contentUrl = referringParams.optString("$canonical_url");
                                        // A blank canonical URL is a malformed link: non-release
                                        // builds throw to surface it, while release builds report
                                        // it, log it and continue to the pending screen.
                                        if (!hasVisibleText(contentUrl)) {
                                            final String errorMessage = "DeepLinking failed. Input params" +
                                                    " not defined: action = " + action;
                                            if(isNotReleaseBuild(SyvonexApplication.getInstance().getBuildType())) {
                                                throw new IllegalStateException(errorMessage);
                                            } else {
                                                errorReporter.logToCrashlytics(new IllegalStateException(errorMessage));
                                                Log.e(TAG, errorMessage);
                                            }
                                        } else if (startClipSharing(contentUrl)) {
                                            return; // No standard Start intent to show
                                        }
                                        break;
                                    // Unlike the other cases, no DeepLinkOpenedEvent is sent for
                                    // highlight links.
                                    case "playerHighlightSharing":
                                        final String highlightUrl = referringParams.optString("$canonical_url");
                                        if (!hasVisibleText(highlightUrl)) {
                                            final String errorMessage = "DeepLinking failed. Input params" +
                                                    " not defined: action = " + action;
                                            if(isNotReleaseBuild(SyvonexApplication.getInstance().getBuildType())) {
                                                throw new IllegalStateException(errorMessage);
                                            } else {
                                                errorReporter.logToCrashlytics(new IllegalStateException(errorMessage));
                                                Log.e(TAG, errorMessage);
                                            }
                                        } else if (startPlayerHighlightSharing(highlightUrl)) {
                                            return; // No standard Start intent to show
                                        }
                                        break;
                                    case "join-to-club":
                                        final DeepLinkOpenedEvent joinToClubEvent = new DeepLinkOpenedEvent(
                                                DeepLink.JOIN_TO_CLUB
                                        );
                                        joinToClubEvent.sendWithAutoAttach(
                                                mixpanelApi,
                                                new EventBuilder(errorReporter)
                                        );
                                        // The clubs array is kept in its JSON text form; a missing
                                        // array gives null, and the case then falls through to the
                                        // final startNextScreen.
                                        final JSONArray clubObjectArray = referringParams.optJSONArray("clubs");
                                        final String clubList = (clubObjectArray != null) ? clubObjectArray.toString() : null;
                                        if (hasVisibleText(clubList)) {
                                            // device stored
                                            final LocalStore localStore = new LocalStore(context);
                                            // Saved before the token check, so a logged-out user's
                                            // link stays stored after this screen.
                                            localStore.save("join-to-club", clubList);
                                            Log.d(TAG, "saving club list; list = " + clubList);
                                            // With a non-empty token, the ids are parsed and
                                            // compared with the user's clubs; an empty parsed list
                                            // breaks out to the final startNextScreen.
                                            if (SplashActivity.this.userToken != null && SplashActivity.this.userToken.length() > 0) {
                                                joinClubIds = DeepLinksUtils.INSTANCE.parseClubsList(clubList);
                                                if (!joinClubIds.isEmpty()) {
                                                    // This call does nothing while clubIds is still
                                                    // null, which leaves showUserInfo or showError to
                                                    // call it again once user info arrives.
                                                    loadClubsIfChanged(joinClubIds, clubIds);
                                                    return; // No standard Start intent to show
                                                }
                                            } else {
                                                // Go to start screen
                                                setStartNextActivityIntent(BaseStartActivity.createStartIntent(SplashActivity.this));
                                            }
                                        }
                                        break;
                                    default:
                                        Log.w(TAG, "Unknown action type. action = " + action);
                                }
                            } else {
                                Log.w(TAG, "Unknown action type. action = null");
                            }
                        }
                    } else {
                        Log.e(TAG, " Branch.IO  error = " + error.getMessage());
                    }
                    // Reached after Branch errors, unknown actions and every case that did not
                    // return.
                    startNextScreen();
                }
            };
            // The Intent's data URI, refreshed by onNewIntent, is handed to Branch when present;
            // otherwise Branch is initialised with the activity alone.
            final Uri uri = this.getIntent().getData();
            if (uri != null) {
                branch.initSession(callback, uri, this);
            } else {
                branch.initSession(callback, this);
            }

            // Branch init
            branch.setRetryInterval(1000);
            // Branch is set to retry three times, 1000 ms apart.
            branch.setRetryCount(3);

        } else {
            startNextScreen();
        }
    }

    /**
     * Loads the clubs that filterNewClubIds returns for the deep-link ids and the user's current
     * ids; when that list is empty, the next screen starts at once. When either list is null it
     * does nothing, so of its two callers, the deep-link handler and the user-info callbacks, the
     * later one with both lists present does the work.
     */
    private void loadClubsIfChanged(final List<String> joinClubIds,
                                    final List<String> clubIds) {
        if (clubIds != null && joinClubIds != null) {
            final List<String> sharedClubIds = DeepLinksUtils.INSTANCE.filterNewClubIds(
                    joinClubIds, clubIds
            );
            if (!sharedClubIds.isEmpty()) {
                // The result arrives in clubsListener, which calls startNextScreen on both success
                // and error.
                clubsLoader.loadClubsById(sharedClubIds, LoadMode.LOAD_BY_ID_REFRESH);
            } else {
                startNextScreen();
            }
        }
    }

    /**
     * Receives clubsLoader results. A successful list is copied into clubs so the start runnable
     * can open the invite screen, and errors fall back to the pending Intent.
     */
    private ClubsView clubsListener = new ClubsViewAdapter<String>() {
        @Override
        public void showClubs(List<Club> clubs) {
            SplashActivity.this.clubs = new ArrayList<>();
            SplashActivity.this.clubs.addAll(clubs);
            startNextScreen();
        }

        @Override
        public void onErrorReceived() {
            startNextScreen();
        }

        @Override
        public void showLoading(String purpose) {
        }

        @Override
        public void hideLoading(String purpose) {
        }
    };

    /**
     * Most changes of the pending Intent go through this logging setter; the value held when the
     * start runnable runs is the one launched, after that runnable's own clubs override.
     */
    private void setStartNextActivityIntent(final Intent startNextActivityIntent) {
        Log.d(TAG, "setStartNextActivityIntent: " + startNextActivityIntent);
        this.startNextActivityIntent = startNextActivityIntent;
    }

    /**
     * A call before the animation ends only marks preparation as ended, and the finish listener
     * then calls back in. After the animation, it waits while highlight requests are active,
     * resolves the settings and default tab intents, and schedules the start runnable. It may be
     * called many times; nextScreenStarted lets only the first runnable start anything.
     */
    private void startNextScreen() {
        if (!screenState.animationFinished.get()) {
            // animation is not finished => wait when next screen intent will be prepared
            Log.d(TAG, "startNextScreen: Animation is not yet finished.");
            screenState.startingPreparationEnded.set(true);
        } else {
            // The Handler binds to the calling thread's Looper, and the start runnable is posted
            // there.
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The runnable may run up to a second later, and the activity can be gone by
                    // then; nothing is started in that case, nor when another runnable already
                    // started the next screen.
                    if (!SplashActivity.this.isDestroyed() && nextScreenStarted.compareAndSet(false, true)) {
                        // Clubs loaded from a join-to-club link take precedence over any other
                        // resolved Intent.
                        if (clubs != null && !clubs.isEmpty()) {
                            setStartNextActivityIntent(ClubsInviteActivity.createIntentWithClubs(
                                    SplashActivity.this, SplashActivity.this.clubs
                            ));
                        }
                        // NEW_TASK with CLEAR_TASK removes this splash and anything below it from
                        // the task, so Back from the next screen does not return here.
                        startNextActivityIntent.setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        );
                        // Check is policy already shown, or it need to ask user about it
                        final PrivacyPolicyStore policyStore = PrivacyPolicyStore.Companion.create(SplashActivity.this);
                        // Once the policy is recorded as shown, the next Intent starts directly;
                        // otherwise it is wrapped into the PolicyScreenActivity intent and that
                        // screen opens first.
                        if (policyStore.isPrivacyPolicyShown()) {
                            // Checked again just before starting, because the outer check ran
                            // before the policy lookup.
                            if (!SplashActivity.this.isDestroyed()) {
                                // Ok, just start next screen
                                startActivity(startNextActivityIntent);
                                finish();
                            }
                        } else {
                            // We need to ask about the Privacy Policy
                            final Intent policyActivityIntent = PolicyScreenActivity.Companion
                                    .createIntent(SplashActivity.this, startNextActivityIntent);
                            // The splash finishes on both paths, so it never stays under the
                            // policy screen.
                            startActivity(policyActivityIntent);
                            finish();
                        }
                    }
                }
            };

            // Calculate next screen intent
            Intent screenIntent = startNextActivityIntent;
            // Logged-out starts have no presenters, so screenIntent stays the Intent chosen so
            // far.
            if (configLoader != null && syncLoader != null) {
                // While highlight requests are active the transition waits; setHighlightsVisible
                // re-enters here because this flag is set.
                if (syncLoader.hasActiveRequests()) {
                    // Waiting for server to reply about user highlights existence
                    nextScreenWaitingForIntent = true;
                    // After success, highlights intent will be launched automatically, in appropriate event callback.
                    return;
                }

                // The settings tab is resolved first and stored directly. The default tab intent
                // is then derived from it and the current event counters, and only that result
                // passes through the setter below.
                startNextActivityIntent = DefaultTabSelector.INSTANCE.resolveSettingsTabIntent(
                        this, appComponent.getPreferences(), startNextActivityIntent
                );

                screenIntent = DefaultTabSelector.INSTANCE.resolveDefaultTabIntent(
                        this, startNextActivityIntent, configLoader.getCounters()
                );
            }

            // Calculate delay for next screen start
            if (screenIntent != null) {
                setStartNextActivityIntent(screenIntent);

                // Example: with a start at 10000 ms and a current time of 10300 ms, the delay is
                // 700 ms; at 11200 ms the delay is -200, so the runnable is posted without delay.
                // The splash therefore stays at least one second.
                final long animationStartDelay = (1000 + startTimeMillis) - System.currentTimeMillis();
                if (animationStartDelay > 0) {
                    handler.postDelayed(runnable, animationStartDelay);
                } else {
                    handler.post(runnable);
                }
            } else {
                // Next screen is not yet resolved => wait for it's callback
                nextScreenWaitingForAnimation = true;
            }
        }
    }

    /**
     * Registers a TeamRealmProvider over the shared Realm configuration with RealmDbHelper,
     * together with the exception logger; it runs at the end of onCreate, after the Realm probe.
     */
    private void initCrashReporting() {
        final RealmDbHelper dbHelper = RealmDbHelper.INSTANCE;
        dbHelper.withTeamsRepo(
                new TeamRealmProvider(dbHelper.getRealmConfig(), "Realm"),
                errorReporter
        );
    }

    @Override
    public void setHighlightsVisible(final boolean enabled) {
        // Stores the highlights flag in preferences; if startNextScreen returned early while
        // highlight requests were active, it is re-entered now.
        appComponent.getPreferences().setHighlightsVisible(enabled);
        if (nextScreenWaitingForIntent) {
            startNextScreen();
        }
    }

    // ShareInfoPresenter.Companion.View //

    @Override
    public void showError(String message) {
        // Shows the message as a toast and logs it; the next screen is not started here.
        toaster.showText(message, 1, 1);
        Log.e(TAG, "ShareInfoPresenter error. showError. error = " + message);
    }

    @Override
    public void showHighlightEvent(PlayerPersonalHighlight highlight, Event event) {
        // The shared highlight replaces the pending next screen before the gate is re-entered.
        setStartNextActivityIntent(EventActivity.Companion.createHighlightsIntent(
                this, highlight, event, 2, 1, true, true));
        startNextScreen();
    }

    @Override
    public void showClipError(String error) {
        // On a shared-clip error, the pending Intent is kept unchanged.
        startNextScreen();
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void showUserInfo(EventModel2 modelSyvonex) {
        // Identifies the user in Mixpanel and sets the Role people property, flushing so they are
        // sent while the splash is still open.
        userInfo = modelSyvonex;
        mixpanelApi.identify(userInfo.getId());
        mixpanelApi.getPeople().identify(userInfo.getId());
        mixpanelApi.getPeople().set("Role", userInfo.getRole());
        mixpanelApi.flush();
        // Club ids are collected here so a pending join-to-club link can be compared with them.
        clubIds = collectClubIds(userInfo);
        loadClubsIfChanged(joinClubIds, clubIds);
    }

    @Override
    public void showError() {
        // Fallback when user info could not be loaded: the cached copy in the Realm opened in
        // onCreate is used if one exists.
        final ClubRepository clubRepository = new ClubRepository(realm);
        userInfo = clubRepository.getUserInfo();
        if (userInfo != null) {
            clubIds = collectClubIds(userInfo);
            loadClubsIfChanged(joinClubIds, clubIds);
        } else {
            // Without any user info, the session is treated as logged out: a non-fatal is
            // recorded, both tokens are cleared and the start screen becomes the next Intent.
            FirebaseCrashlytics.getInstance().recordException(new IllegalArgumentException("UserInfoModel == null; Handle as logged out"));
            appComponent.getTokenStore().clearSdkTokens();
            appComponent.getTokenStore().clearAccessToken();
            setStartNextActivityIntent(BaseStartActivity.createStartIntent(this));
            startNextScreen();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launcher start on top of an existing task finishes at once, so tapping the icon
        // resumes the running task instead of stacking a second splash.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }

        setContentView(R.layout.activity_splash);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.startVector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping startVector only reveals the splash logo.
                findViewById(R.id.splash_logo).setVisibility(View.VISIBLE);
            }
        });
        // Taken before any loading starts, so the one-second minimum in startNextScreen counts
        // from here.
        startTimeMillis = System.currentTimeMillis();

        FirebasePerformance.startTrace(TAG);

        final SyvonexApplication application = SyvonexApplication.getInstance();
        appComponent = application.getCommonFactory();
        toaster = this.appComponent.getToastFacade();
        errorReporter = this.appComponent.getExceptionLogger();
        mixpanelApi = appComponent.getMixpanel();

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.getDefault());
        String gmtOffset = sdf.format(cal.getTime());
        String hourOffset = gmtOffset.substring(0, 3);
        String minutesOffset = gmtOffset.substring(3, 5);

        // Analytics for a clip played in an earlier session are read from ClipEventPrefs and sent
        // now.
        ClipEventPrefs clipEventPrefs = ClipEventPrefs.getInstance(SplashActivity.this);
        String eventName = clipEventPrefs.getEventName();
        String contentId = clipEventPrefs.getContentId();
        String eventLabel = clipEventPrefs.getEventLabel();
        String playContext = clipEventPrefs.getPlayContext();
        String playMode = clipEventPrefs.getPlayMode();
        // Name, content id and label must all be present to report a played clip. If only some are
        // present, an undefined clip and a non-fatal are reported; if none are present, nothing is
        // sent.
        if (hasVisibleText(eventName) && hasVisibleText(contentId) && hasVisibleText(eventLabel)) {
            long start_date = clipEventPrefs.getStartTime();
            long end_date = clipEventPrefs.getEndTime();
            long play_time = clipEventPrefs.getPlayedTime();
            String sourceId = clipEventPrefs.getSourceId();

            Analytics.INSTANCE
                    .trackClipPlayed(
                            mixpanelApi,
                            start_date,
                            end_date,
                            play_time,
                            clipEventPrefs,
                            eventName,
                            contentId,
                            sourceId,
                            errorReporter,
                            EventLabel.Companion.fromString(eventLabel),
                            playContext,
                            playMode);
        } else if (hasVisibleText(eventName) || hasVisibleText(contentId) || hasVisibleText(eventLabel)) {
            // Some wrong data. Need to look on them.
            Analytics.INSTANCE.trackUndefinedClip(clipEventPrefs);
            errorReporter.logNonFatal(new IllegalStateException("Undefined clip played. " +
                    "eventName = " + eventName + " contentId = " + contentId +
                    " eventLabel = " + eventLabel));
        }

        // Probe: opening and closing the default Realm checks that the database can be used before
        // this activity keeps one open.
        try {
            final Realm checkRealm = Realm.getDefaultInstance();
            Log.d("Realm", "Realm opened in:" + SplashActivity.this
                    + ". Thread:" + Thread.currentThread().getId());
            checkRealm.close();
            Log.d("Realm", "Realm closed in:" + SplashActivity.this
                    + ". Thread:" + Thread.currentThread().getId());
        } catch (RealmError e) {
            // On any failure the database is deleted and both tokens are cleared, so the user
            // continues logged out with an empty database; non-release builds then throw, while
            // release builds only report.
            Log.e(TAG, "Realm got out of memory (deleting Realm database):" + e.getMessage());
            Realm.deleteRealm(SyvonexApplication.getInstance().getRealm());
            appComponent.getTokenStore().clearAccessToken();
            appComponent.getTokenStore().clearSdkTokens();
            if (isNotReleaseBuild(SyvonexApplication.getInstance().getBuildType())) {
                throw new IllegalStateException("Realm got out of memory (deleting Realm database):" + e.getMessage());
            } else {
                errorReporter.logToCrashlytics(e);
            }
        } catch (RealmMigrationNeededException e) {
            Log.e(TAG, "Realm need migration (deleting Realm database):" + e.getMessage());
            Realm.deleteRealm(SyvonexApplication.getInstance().getRealm());
            appComponent.getTokenStore().clearAccessToken();
            appComponent.getTokenStore().clearSdkTokens();
            if (isNotReleaseBuild(SyvonexApplication.getInstance().getBuildType())) {
                throw new IllegalStateException("Realm need migration (deleting Realm database):" + e.getMessage());
            } else {
                errorReporter.logToCrashlytics(e);
            }
        } catch (RuntimeException e) {
            // This general handler comes last. RealmMigrationNeededException is a
            // RuntimeException, so its handler above must stay before this one to be reachable.
            Log.e(TAG, "Different database versions (deleting Realm database):" + e.getMessage());
            Realm.deleteRealm(SyvonexApplication.getInstance().getRealm());
            appComponent.getTokenStore().clearSdkTokens();
            appComponent.getTokenStore().clearAccessToken();
            if (isNotReleaseBuild(SyvonexApplication.getInstance().getBuildType())) {
                throw new IllegalStateException("Realm need migration (deleting Realm database):" + e.getMessage());
            } else {
                errorReporter.logToCrashlytics(e);
            }
        }

        // Support settings start loading here; the presenter is destroyed in onDestroy.
        preloader = new SupportApiPresenter(appComponent, configProvider.getParams());
        preloader.start();
        // Held open for the activity's lifetime, for the cached lookup in showError.
        realm = Realm.getDefaultInstance();
        Log.d("Realm", "Realm opened in:" + SplashActivity.this
                + ". Thread:" + Thread.currentThread().getId());

        // Read after the probe, because a failed probe clears the tokens and the user must then be
        // seen as logged out.
        userToken = appComponent.getTokenStore().getAccessToken();

        parentLayout = findViewById(R.id.parent);

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Built after the token is read, because the factory takes it as input.
        final SplashAnimationFactory factory = configProvider.createSplashFragment(this, userToken);
        splashLauncher = factory.createTask(parentLayout);

        // Set animation once view is ready
        parentLayout.post(new Runnable() {
            @Override
            public void run() {
                // Built inside the posted runnable, after the view is attached, so splashAnimation
                // stays null until this runs; onWindowFocusChanged waits splashLauncher's duration
                // before using it.
                SplashActivity.this.splashAnimation = factory.createAnimation(parentLayout, windowManager, errorReporter);
                // Show fragment and start animation
                splashLauncher.getRunnable().run();
            }
        });

        // Determine activity to show depending on user auth state
        if (userToken != null && userToken.length() > 0) {
            // Logged-in default; deep links and presenter callbacks may replace it before the
            // start runnable runs.
            setStartNextActivityIntent(new Intent(this, NavigationActivity.class));

            startupPresenter = new UserInfoPresenter(appComponent, this, this);
            clubsLoader = new ClubsPresenter(clubsListener, appComponent);
            configLoader = new EventsCounterPresenter(this, appComponent);
            syncLoader = new HighlightsPresenter(this, appComponent);
            // Highlights and counters are started before user info; startNextScreen waits on
            // active highlight requests and reads counters from configLoader.
            syncLoader.start();
            configLoader.start();
            startupPresenter.start();
        } else {
            // Without a token no presenters start, so deep-link handling and the animation alone
            // decide when the start screen opens.
            setStartNextActivityIntent(BaseStartActivity.createStartIntent(this));
        }

        // Initialize crash reporting for teams
        initCrashReporting();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flushes pending Mixpanel events, then destroys each created presenter, cancels the
        // animation and closes the Realm opened in onCreate. Every step is null-checked because
        // the early finish in onCreate leaves these fields unset.
        if (mixpanelApi != null) {
            mixpanelApi.flush();
        }

        if (preloader != null) {
            preloader.destroy();
        }

        if (startupPresenter != null) {
            startupPresenter.destroy();
        }
        if (syncLoader != null) {
            syncLoader.destroy();
        }
        if (configLoader != null) {
            configLoader.destroy();
        }
        if (clubsLoader != null) {
            clubsLoader.destroy();
        }
        if (deepLinkSharePresenter != null) {
            deepLinkSharePresenter.destroy();
        }

        if (shareTask!=null) {
            shareTask.destroy();
        }
        if (playerHighlightTask != null) {
            playerHighlightTask.destroy();
        }
        if (splashAnimation != null) {
            splashAnimation.cancel();
        }
        if (realm != null) {
            realm.close();
            Log.d("Realm", "Realm closed in:" + SplashActivity.this
                    + ". Thread:" + Thread.currentThread().getId());
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the new data URI visible to handleDeepLink, which reads getIntent on the
        // next onStart.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Facebook app events are activated on each resume, but only when remote config is
        // enabled.
        if (configProvider.isRemoteConfigEnabled()) {
            AppEventsLogger.activateApp(SyvonexApplication.getInstance());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Deep links are handled on every start, including returns to this activity after
        // onNewIntent.
        handleDeepLink(this, this.appComponent.getApiHelper());
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged: " + hasFocus);
        // Animation should start only when first screen is visible, so it is started with a delay
        // after the window gets focus.
        parentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts the animation only on gaining focus and only if it is not already
                // running. The finish listener marks the animation finished and re-enters
                // startNextScreen only if that method was already called; otherwise a later call
                // proceeds directly.
                if (hasFocus && !splashAnimation.isRunning()) {
                    splashAnimation.setFinishListener(new SplashAnimation.OnFinishListener() {
                        @Override
                        public void onFinish() {
                            screenState.animationFinished.set(true);
                            if (screenState.startingPreparationEnded.get()) {
                                startNextScreen();
                            }
                        }
                    });
                    splashAnimation.start();
                }
            }
        }, splashLauncher.getDuration());

    }

    ///    SHARING  ON  SHARING  ------------------------------------  ///

    @Override
    public void showSharedEvent(Object eventInfo, int shareType) {
        Context context = getApplicationContext();
        // A missing context or event leaves the pending Intent as it is; the next screen is
        // started on both paths.
        if (context != null && eventInfo != null) {
            // buildShareIntent receives the current pending Intent along with the shared event and
            // share type.
            setStartNextActivityIntent(ShareInfoHelper.INSTANCE.buildShareIntent(
                    context, eventInfo, shareType, startNextActivityIntent));
            startNextScreen();
        } else {
            Log.e(TAG, " Crashed info; Can't show shared info; context = " + context +
                    " object = " + eventInfo + " startNextActivityIntent = " + startNextActivityIntent);
            startNextScreen();
        }
    }

    @Override
    public void showShareError(String message) {
        // A share-id failure falls back to the pending Intent.
        startNextScreen();
    }

    ///    SHARING  ON  SHARING  END  ------------------------------------  ///

    @Override
    public void onErrorReceived() {
        // Any error reported here starts the pending screen unchanged.
        startNextScreen();
    }

    @Override
    public void onCounterUpdated(EventsCounter counter) {
        // Re-enters only when startNextScreen found no Intent after the animation; otherwise the
        // counters are read later through configLoader.getCounters.
        if (nextScreenWaitingForAnimation) {
            startNextScreen();
        }
    }

    @Override
    public void showClip(PersonalClip clip) {
        // A shared clip replaces the pending next screen with an EventActivity deep-link intent
        // before the gate is re-entered.
        setStartNextActivityIntent(EventActivity.Companion.createDeepLinkIntent(this, clip, 1, true, 1));
        startNextScreen();
    }
}
