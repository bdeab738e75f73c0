/*
 * Application class that wires up app-wide services at startup and tracks which activity is in
 * front. onCreate sets the shared instance, builds commonFactory through doRefresh, then sets up
 * the input method fix, the file downloader's foreground notification, Branch, Firebase
 * Crashlytics, the error component, the SDK environment and the ad manager, in that order. The
 * registered lifecycle callbacks update the current activity, hide and reshow error dialogs
 * through DialogManager, and on each destroy may schedule realm deletion during a logout and clear
 * input method references to the destroyed activity. Build identity values are returned as fixed
 * literals.
 */
package com.syvonex.player;

import ads.AdListener;
import ads.AdManager;
import app.core.AppComponents;
import app.core.DrawableCache;
import app.error.AuthErrorHandler;
import error.ErrorDialog;
import errorhandling.ErrorDetails;
import errorhandling.ExceptionProcessor;
import app.setup.AppConfig;
import app.setup.DefaultAppConfig;
import app.sharing.DeepLinksUtils;
import app.sharing.EnvironmentUtils;
import app.util.ClipEventPrefs;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.api.model.application.AppInfoEntity;
import com.syvonex.player.ui.login.StartActivity;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.ForegroundServiceConfig;
import io.branch.referral.Branch;
import com.google.firebase.FirebaseApp;

import java.lang.ref.WeakReference;
import java.util.Queue;

import kotlin.Pair;

public class SyvonexApplication extends SyvonexApplicationCore implements AdListener {
    public static final String TAG = "SyvonexApplication";
    private AppConfig environmentProvider = new DefaultAppConfig();
    private DialogManager dialogManager = new DialogManager();
    /**
     * Created lazily by the first logOut that finds an activity; onActivityDestroyed reads it to
     * see whether a logout is running.
     */
    private LogoutService logOutHandler;
    /**
     * Stays null if building it in onCreate throws; the destroy callback checks for that.
     */
    private InputMethodLeakFixer inputMethodFixer;
    private DrawableCache activityManagerWrapper;
    private AdManager adManager;

    /**
     * Null until onCreate sets the shared instance; the cast throws if that instance is another
     * subclass.
     */
    public static SyvonexApplication getInstance() {
        return (SyvonexApplication) SyvonexApplicationCore.instance;
    }

    public boolean isDialogShowing() {
        return dialogManager.hasDialog();
    }

    /**
     * Needs a current activity: without one only an error is logged. A call made while a logout is
     * already running is ignored, so a logout starts at most once at a time.
     */
    public void logOut(final String message) {
        Log.d(TAG, " Init logOut message -> " + message);
        Activity activity = getCurrentActivity();
        if(activity != null) {
            if(logOutHandler == null) {
                logOutHandler = new LogoutService();
            }
            if(logOutHandler.isLoggingOut()) {
                Log.w(TAG, " Skipping log out; Currently executing");
                return;
            }
            logOutHandler.logOut(message, activity);
        } else {
            Log.e(TAG, "Skipping log out; activity == null");
        }
    }

    public void showDialogFragment(final FragmentManager fragmentManager, final DialogFragment fragment, final String tag) {
        dialogManager.showFragment(fragmentManager, fragment, tag);
    }

    /**
     * The fragment is not shown now but on the next activity resume, if no error dialog is stored
     * then.
     */
    public void showDialogFragmentLater(final DialogFragment fragment, final String tag) {
        dialogManager.setPendingFragment(fragment, tag);
    }

    /**
     * Drops the signed-in session's access and SDK tokens before a new login stores its own.
     */
    public void clearSession() {
        // Both token kinds are dropped; updateEnvironment then finds no SDK token pair and returns
        // early.
        commonFactory.getTokenStore().clearAccessToken();
        commonFactory.getTokenStore().clearSdkTokens();
    }

    public void clearDialog() {
        dialogManager.clearDialog();
    }

    /**
     * Uses the one dialog kept by DialogManager, which may be replaced when the new error code
     * needs it; nothing is shown without a current activity.
     */
    public void showApplicationUpdateDialog(final int errorCode, final ErrorDetails errorDetails) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            final ErrorDialog dialog = dialogManager.getOrCreateDialog(activity, errorCode, errorDetails);
            dialog.show(activity);
        } else {
            Log.w(TAG, "Execution -> showApplicationUpdateDialog error. Activity === null");
        }
    }

    /**
     * These overrides return fixed literals; the git sha matches the Crashlytics keys set in
     * onCreate.
     */
    @Override
    public String getAppName() {
        return "Syvonex";
    }

    @Override
    public String getEnvironmentName() {
        return "PROD";
    }

    @Override
    public String getGitSha() {
        return "b405f05";
    }

    @Override
    public String getClientId() {
        return "club.syvonex";
    }

    /**
     * The base url of the environment currently selected in the environment settings.
     */
    @Override
    public String getServerUrl() {
        return commonFactory.getApiHelper().getCurrentUrl();
    }

    /**
     * The API version the environment settings hold for the current environment.
     */
    @Override
    public String getApiKey() {
        return commonFactory.getApiHelper().getApiVersionString();
    }

    @Override
    public String getFlavor() {
        return "syvonex";
    }

    @Override
    public String getBuildType() {
        return "release";
    }

    @Override
    public boolean isDebugBuild() {
        return false;
    }

    @Override
    public void onAppInfoLoaded(final AppInfoEntity dynamicData) {
        // getData and getAttributes are dereferenced unchecked, so both must be non-null; only a
        // null logo is skipped.
        final String logo = dynamicData.getData().getAttributes().getLogo();
        if (logo != null) {
            ClipEventPrefs.getInstance(this).setLogo(logo);
        }
        // The ad manager is destroyed and not recreated here; a new one exists only after prepare
        // runs again.
        if (adManager != null) {
            adManager.destroy();
        }
    }

    @Override
    public void clearLogo() {
        // The logo is overwritten with an empty string rather than removed.
        ClipEventPrefs.getInstance(this).setLogo("");
    }

    /**
     * Reads the stored token pair, first as consumer token and second as alternate id, and passes
     * both with the API helper's current environment type. With no pair stored it only logs and
     * returns.
     */
    public void updateEnvironment() {
        Pair<String, String> pair = commonFactory.getTokenStore().getSdkTokens();
        if (pair == null) {
            Log.i(TAG, "No SDK tokens yet. Can't update environment.");
            return;
        }

        String consumerToken = pair.getFirst();
        String alternateId = pair.getSecond();
        EnvironmentUtils.setEnvironment(commonFactory.getApiHelper().getEnvironmentType(),
                consumerToken, alternateId);
    }

    @Override
    protected void doRefresh() {
        // This replaces commonFactory. Objects built earlier, such as the ad manager and component,
        // keep the old one.
        commonFactory = new AppComponents(this, isDebugBuild());
    }

    /**
     * Any earlier AdManager is destroyed before a new one starts, so at most one is running. The
     * new one gets the current commonFactory, so call this after doRefresh to hand it the new
     * factory.
     */
    @Override
    public void prepare() {
        if (adManager != null) {
            adManager.destroy();
        }
        // Same client id literal as getClientId returns.
        adManager = new AdManager(this, "club.syvonex", commonFactory);
        adManager.start();
    }

    @Override
    public void onAdLoaded() {}

    @Override
    public void onAdError(final String errorMessage) {}

    public DrawableCache getActivityManagerWrapper() {
        return activityManagerWrapper;
    }

    /**
     * Builds a new handler on each call from the current commonFactory; onCreate stores one built
     * the same way in component.
     */
    @Override
    public ExceptionProcessor createComponent() {
        return new AuthErrorHandler(commonFactory.getStringProvider(), commonFactory.getPreferences());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed after the base context is attached.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before doRefresh and everything below, which reads commonFactory and the shared
        // instance.
        instance = this;
        doRefresh();

        // If getting the manager or building the fixer throws, inputMethodFixer stays null and the
        // destroy-time fix is skipped.
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodFixer = new InputMethodLeakFixer(imm);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // This channel id is repeated in the foreground service config below; the two strings must
        // stay equal.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_downloader_channel")
                .setSmallIcon(R.drawable.download_icon)
                .setContentText(getString(R.string.notification_message_downloading))
                .setContentTitle(getString(R.string.app_name_syvonex));

        ForegroundServiceConfig notificationConfig = new ForegroundServiceConfig.Builder()
                .notification(notificationBuilder.build())
                .notificationChannelId("my_downloader_channel")
                .notificationChannelName(getString(R.string.general_downloader_channel_name))
                .needRecreateChannelId(true)
                .notificationId(R.drawable.download_icon)
                .build();

        FileDownloader.setupOnApplicationOnCreate(this).foregroundServiceConfig(notificationConfig).commit();

        activityManagerWrapper = DrawableCache.create((ActivityManager) getSystemService(ACTIVITY_SERVICE));

        // Runs before the server url and the Branch key are read from the API helper below.
        commonFactory.getApiHelper().initDefaultEnvironment();

        Branch.enableCookieBasedMatching(getString(R.string.branch_link_host));
        // getBranchKey gives a string resource id, which getString resolves to the key.
        Branch.getAutoInstance(this, getString(DeepLinksUtils.INSTANCE.getBranchKey(commonFactory.getApiHelper())));

        // Firebase is initialised before the Crashlytics instance is fetched.
        FirebaseApp.initializeApp(this);
        com.google.firebase.crashlytics.FirebaseCrashlytics crashlytics = com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("GIT_SHA", "b405f05");
        // Records the server url of the environment selected at startup; later switches do not
        // update this key.
        crashlytics.setCustomKey("Server", getServerUrl());
        crashlytics.setCustomKey("GIT_TAG", "b405f05");
        crashlytics.setCustomKey("GIT_TAG_SDK", "BuildConfig.VERSION_NAME-b405f05");

        component = new AuthErrorHandler(commonFactory.getStringProvider(), commonFactory.getPreferences());
        // Runs after commonFactory and the error component exist. prepare comes last because AdManager
        // is given commonFactory.
        updateEnvironment();
        prepare();

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d(TAG, "onActivityCreated " + activity);
                // Created, started and resumed all update the current activity, so it follows the
                // latest activity to reach any of these steps.
                updateCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(TAG, "onActivityStarted " + activity);
                updateCurrentActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "onActivityResumed " + activity);
                updateCurrentActivity(activity);
                // Reshows the stored dialog, or shows a pending fragment, on the activity now in
                // front.
                dialogManager.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "onActivityPaused " + activity);
                // The stored dialog is only hidden, not cleared, so the next resume brings it
                // back.
                dialogManager.onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(TAG, "onActivityStopped " + activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.d(TAG, "onActivitySaveInstanceState " + activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG, "onActivityDestroyed " + activity);
                // The activity is removed first, so the queue size counts only the activities that
                // remain.
                removeActivity(activity);
                if (logOutHandler != null && logOutHandler.isLoggingOut()) {
                    // During a logout, realm deletion is scheduled once the only remaining
                    // activity is a StartActivity; the destroyed activity is passed along.
                    if (activityQueue.size() == 1) {
                        // The weak reference may already be cleared, which the null check covers.
                        final Activity lastActivity = activityQueue.peek().get();
                        if (lastActivity != null && lastActivity instanceof StartActivity) {
                            logOutHandler.scheduleRealmDeletion(activity);
                        }
                    }
                }

                if (inputMethodFixer != null) {
                    // Clears input method references to the activity just destroyed.
                    inputMethodFixer.fixInputMethod(activity);
                }
            }
        });
    }

    /**
     * Callers in this class treat a null result as no activity.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Deprecated
    protected Queue<WeakReference<Activity>> getActivityQueue() {
        return activityQueue;
    }
}
