/*
 * Runs a user logout as ordered cleanup tasks on one single-thread executor: provider sign-out,
 * cache eviction, clearing Realm tokens, downloads and session, resetting counters, and deleting
 * the access token on the server, which finishes the activity and restarts at StartActivity.
 * Construction first queues initMixpanelInfo, so the user's role and provider are read before any
 * logout task runs. isLoggingOut blocks overlapping logouts, and only deleteRealm clears it,
 * reached through scheduleRealmDeletion. finishAndRestart shuts the executor down, and the next
 * logOut builds a new one.
 */
package com.syvonex.player

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.util.Log
import androidx.preference.PreferenceManager
import api.TokenStore
import app.anchor.WalkthroughCounter
import com.liulishuo.filedownloader.FileDownloader
import app.download.notification.DownloadNotificationFactory
import app.events3.ClubRepository
import app.events3.PreRollCache
import di.CommonFactory
import app.prefs.ClipCountStorage
import app.realm.RealmDbHelper
import app.sharing.TokenDeleter
import app.storage.RealmTask
import app.util.ExceptionLogger
import app.walkthrough.conditions.ClipClickedCondition
import app.walkthrough.conditions.SharedPreferencesWalkthroughCounter
import app.walkthrough.conditions.TagClickedCondition
import analytics.EventBuilder
import clip.walkthrough.ClipFromTagWalkthroughClickedCondition
import clip.walkthrough.ClipFromTagWalkthroughShowedCondition
import clip.walkthrough.OffsetIndicatorWalkthroughClickedCondition
import clip.walkthrough.OffsetIndicatorWalkthroughShowedCondition
import clip.walkthrough.TimelineWalkthroughClickedCondition
import clip.walkthrough.TimelineWalkthroughShowedCondition
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.syvonex.player.core.presentation.model.Provider
import com.syvonex.player.ui.login.StartActivity
import gcm.token.TokenManager
import io.realm.Realm
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

class LogoutService {
    private val commonFactory: CommonFactory = SyvonexApplication.getInstance().commonFactory
    private val exceptionLogger: ExceptionLogger = commonFactory.exceptionLogger

    // Resets every walkthrough condition counter to zero.
    inner class WalkthroughRunnable(private val walkthroughCounter: WalkthroughCounter) : Runnable {
        /**
         * Each condition is built with zero arguments only to reach setCount, which writes through
         * the shared counter.
         */
        override fun run() {
            TagClickedCondition(0, 0, walkthroughCounter).setCount(0)
            ClipClickedCondition(0, 0, walkthroughCounter).setCount(0)
            TimelineWalkthroughShowedCondition(0, 0, walkthroughCounter).setCount(0)
            TimelineWalkthroughClickedCondition(0, 0, walkthroughCounter).setCount(0)
            ClipFromTagWalkthroughShowedCondition(0, 0, walkthroughCounter).setCount(0)
            ClipFromTagWalkthroughClickedCondition(0, 0, walkthroughCounter).setCount(0)
            OffsetIndicatorWalkthroughShowedCondition(0, 0, walkthroughCounter).setCount(0)
            OffsetIndicatorWalkthroughClickedCondition(0, 0, walkthroughCounter).setCount(0)
        }
    }

    /**
     * Stays null until initMixpanelInfo finds a user and is reset when the executor is rebuilt;
     * while it is null, finishAndRestart sends no event.
     */
    private var mixpanelUserInfo: JSONObject? = null

    /**
     * Volatile because it is written on the executor and main threads. Only logOut sets it to true
     * and only deleteRealm sets it back to false, so until that runs every further logOut is
     * skipped.
     */
    @Volatile
    var isLoggingOut = false
        private set

    private val prefsHolder = lazy {
        TokenManager(commonFactory.preferences)
    }
    /**
     * One worker thread runs tasks one at a time in submission order, and the logout sequence
     * relies on that order. logOut replaces the executor after shutdown.
     */
    private var logoutExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Stays LOCAL until initMixpanelInfo parses the stored provider; logOutProvider treats LOCAL
     * as nothing to sign out of.
     */
    private var provider = Provider.LOCAL

    private val preferences: TokenManager
        get() = prefsHolder.value

    /**
     * Must follow the executor's declaration; queued first, so the user info read comes before any
     * logout task.
     */
    init {
        initMixpanelInfoAsync(logoutExecutor)
    }

    private val logOutProviderRunnable = Runnable { logOutProvider(this) }

    private val evictCacheRunnable = Runnable { evictCache() }

    private val closeRealmRunnable = Runnable { removeDownloads() }

    /**
     * Acts only during a logout. It posts deleteRealm to the activity's main looper after a 70 ms
     * delay instead of running it on the executor.
     */
    fun scheduleRealmDeletion(activity: Activity) {
        if (!isLoggingOut) {
            return
        }

        Handler(activity.mainLooper).postDelayed({ deleteRealm(activity, this@LogoutService) }, 70)
    }

    /**
     * Returns without a server call when the previous token is null or empty or no notification
     * token is stored. It shares the instance lock with logOut, and TokenDeletionCallback clears
     * the stored access token only on success.
     */
    @Synchronized
    fun deleteToken(accessToken: TokenStore) {
        val token2BDeleted = accessToken.getPreviousAccessToken()
        val notificationToken = preferences.activeToken
        if (token2BDeleted == null || token2BDeleted.isEmpty() ||
                notificationToken.isEmpty()) {
            return
        }
        val apiHelper = commonFactory.apiHelper
        TokenDeleter.deleteToken(commonFactory, apiHelper, token2BDeleted, notificationToken, preferences,
                TokenDeletionCallback(accessToken))
    }

    @Synchronized
    fun logOut(message: String?, activity: Activity) {
        // The check and the later set of isLoggingOut happen under one lock, so of two concurrent
        // callers only one queues tasks.
        if (isLoggingOut) {
            Log.w("LogoutService"," Skipping log out; Currently executing")
            return
        }

        // A shut-down executor means an earlier logout finished. The service rebuilds the
        // executor, resets the cached info and queues initMixpanelInfo ahead of this logout's
        // tasks.
        if (logoutExecutor.isShutdown) {
            logoutExecutor = Executors.newSingleThreadExecutor()
            mixpanelUserInfo = null
            provider = Provider.LOCAL
            initMixpanelInfoAsync(logoutExecutor)
        }

        isLoggingOut = true
        // The tasks below run strictly in this order; by the time logOutProvider runs, the earlier
        // init task has already set provider.
        logoutExecutor.execute({ logEvent(message) })
        logoutExecutor.execute(logOutProviderRunnable)
        logoutExecutor.execute(evictCacheRunnable)
        logoutExecutor.execute({ clearLocalState(activity) })
        logoutExecutor.execute(closeRealmRunnable)
        logoutExecutor.execute({ clearSession(activity) })

        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        val counter = SharedPreferencesWalkthroughCounter(prefs)
        logoutExecutor.execute(WalkthroughRunnable(counter))

        // finishAndRestart may shut the executor down meanwhile, but shutdown still runs tasks
        // already queued, such as clearPreferences.
        logoutExecutor.execute({ deleteAccessToken(this, activity) })
        logoutExecutor.execute({ clearPreferences(activity) })
    }

    /**
     * Callers run on the executor or in token-deletion callbacks, so finishing is moved to the UI
     * thread.
     */
    private fun finishOnUiThread(activity: Activity) {
        activity.runOnUiThread { finishAndRestart(activity, this) }
    }

    private fun initMixpanelInfoAsync(logoutService: ExecutorService) {
        logoutService.submit(Runnable { initMixpanelInfo(this) })
    }

    companion object {

        /**
         * Without an access token or a notification token, the server call is skipped and the
         * activity finishes at once. Otherwise both callback outcomes finish the activity and
         * clear the stored token, so a server failure does not stop the logout.
         */
        private fun deleteAccessToken(logoutService: LogoutService, activity: Activity) {
            val tokenStore = logoutService.commonFactory.tokenStore
            val accessToken = tokenStore.getAccessToken()
            val notificationToken = logoutService.preferences.activeToken
            if (accessToken == null || notificationToken.isEmpty()) {
                Log.e("LogoutService", "WARNING: Second logout!!! Deleting accessToken skipped; token == null")
                logoutService.finishOnUiThread(activity)
            } else {
                val apiHelper = logoutService.commonFactory.apiHelper
                TokenDeleter.deleteToken(logoutService.commonFactory, apiHelper, accessToken, notificationToken,
                        logoutService.preferences, object : TokenDeleter.TokenDeleteCallback {
                    override fun onTokenDeleted(aVoid: Void?) {
                        Log.d("LogoutService", "onTokenDeleted")
                        logoutService.finishOnUiThread(activity)
                        tokenStore.clearAccessToken()
                    }

                    override fun onServerTokenDeleteFailed() {
                        Log.d("LogoutService", "onServerTokenDeleteFailed")
                        logoutService.finishOnUiThread(activity)
                        tokenStore.clearAccessToken()
                    }
                })
            }

            val cancellerNotification = DownloadNotificationFactory.createCanceller(activity)
            cancellerNotification.cancelAll()
        }

        /**
         * Only resets the stored clip count to 0; other preferences are kept.
         */
        private fun clearPreferences(activity: Activity) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
            val clipCountStorage = ClipCountStorage(preferences)
            clipCountStorage.saveClipsCount(0)
        }

        /**
         * Realm.deleteRealm throws IllegalStateException while an instance is still open. In that
         * case the live activities are logged, the exception goes to Crashlytics, and all objects
         * are deleted in a transaction instead.
         */
        private fun deleteRealm(activity: Activity, logoutService: LogoutService) {

            try {
                Log.e("Realm", " Realm deleted; " + activity + " thread = " + Thread.currentThread().id)
                Realm.deleteRealm(SyvonexApplication.getInstance().realm)
            } catch (e: IllegalStateException) {
                val activityQueue = SyvonexApplication.getInstance().activityQueue
                if (null != activityQueue) {
                    logoutService.exceptionLogger.logDebug("LogoutService", "Sending all activity list for debugging realm deleting error")
                    for (weakActivity in activityQueue) {
                        val curActivity = weakActivity.get()
                        if (curActivity != null) {
                            logoutService.exceptionLogger.logDebug("LogoutService", "activity = " + curActivity.localClassName)
                        }
                    }
                }
                logoutService.exceptionLogger.logToCrashlytics(e)
                object : RealmTask("LogoutService") {
                    override fun doInRealm(realm: Realm) {
                        realm.executeTransaction { obj -> obj.deleteAll() }
                    }
                }.run()
            } finally {
                // Clears the flag on every exit, even if the fallback throws, so logOut can run
                // again.
                logoutService.isLoggingOut = false
            }
        }

        /**
         * Realm instances are confined to the thread that opens them, so this task opens and
         * closes its own instance on the executor thread.
         */
        private fun removeDownloads() {
            var realm: Realm? = null
            try {
                realm = Realm.getDefaultInstance()
                Log.d("Realm", "Logout realm opened in: removeDownloadsRunnable. Thread:" + Thread.currentThread().id)
                PreRollCache(realm!!).clearCache(FileDownloader.getImpl())
            } finally {
                if (realm != null && !realm.isClosed) {
                    realm.close()
                    Log.d("Realm", "Logout realm closed in: removeDownloadsRunnable. Thread:" + Thread.currentThread().id)
                }
            }
        }

        private fun evictCache() {
            val memoryMonitor = SyvonexApplication.getInstance().memoryMonitor
            memoryMonitor.evictAll()
        }

        /**
         * LOCAL only logs, FACEBOOK signs out through the Facebook SDK, and any other value is
         * logged as an error.
         */
        private fun logOutProvider(logoutService: LogoutService) {
            when (logoutService.provider) {
                Provider.LOCAL -> Log.d("LogoutService", " logOut from LOCAL SYSTEM")
                Provider.FACEBOOK -> com.facebook.login.LoginManager.getInstance().logOut()
                else -> Log.e("LogoutService", " logOut FAIL; Unknown Provider = " + logoutService.provider)
            }
        }

        /**
         * Runs on the UI thread. Shutting the executor down afterwards makes the next logOut build
         * a fresh one.
         */
        private fun finishAndRestart(activity: Activity, logoutService: LogoutService) {
            activity.finish()

            // user info is loaded asynchronously, so it might not be available yet
            if (null != logoutService.mixpanelUserInfo) {
                val mixpanel = logoutService.commonFactory.mixpanel
                mixpanel.track("UserLogout", logoutService.mixpanelUserInfo)
                mixpanel.flush()
            }

            // FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_CLEAR_TASK | FLAG_ACTIVITY_NEW_TASK
            val intent = Intent(activity, StartActivity::class.java).setFlags(67141632 or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            logoutService.logoutExecutor.shutdown()
        }

        /**
         * Realm is opened before the try, so a failed open leaves nothing to close. When no user
         * is stored, mixpanelUserInfo and provider keep their current values.
         */
        private fun initMixpanelInfo(logoutService: LogoutService) {
            val realm = Realm.getDefaultInstance()
            Log.d("Realm", "Logout realm opened in: initMixpanelInfo . Thread: " + Thread.currentThread().id)
            try {
                val repository = ClubRepository(realm)
                val userModel = repository.userInfo
                if (userModel != null) {
                    logoutService.mixpanelUserInfo = EventBuilder(logoutService.exceptionLogger)
                            .withProperty("UserRole", userModel.role)
                            .withProperty("Provider", userModel.provider)
                            .build()
                    logoutService.provider = Provider.fromString(userModel.provider)
                }
            } finally {
                if (!realm.isClosed) {
                    realm.close()
                    Log.d("Realm", "Logout realm closed in: initMixpanelInfo. Thread:" + Thread.currentThread().id)
                }
            }
        }

        private fun logEvent(s: String?) {
            Log.d("LogoutService", " LogOutEvent = $s")
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setUserId("")
        }

        private fun clearLocalState(activity: Activity) {
            var realm: Realm? = null
            try {
                realm = Realm.getDefaultInstance()
                Log.d("Realm", "Logout realm opened in: removeDownloadsRunnable. Thread:" + Thread.currentThread().id)

                TokenDeleter.deleteRealmTokens(activity, realm)
            } finally {
                if (realm != null && !realm.isClosed) {
                    realm.close()
                    Log.d("Realm", "Logout realm closed in: removeDownloadsRunnable. Thread:" + Thread.currentThread().id)
                }
            }
        }

        private fun clearSession(activity: Activity) {
            RealmDbHelper.logoutUser(activity)
        }
    }
}
