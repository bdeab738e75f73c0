/*
 * Receives Firebase Cloud Messaging pushes and turns each one into app-side effects: a system
 * notification, EventBus posts, analytics events, timeout resets or local club changes.
 * onMessageReceived first drops the message and deletes the push token when no access token is
 * stored. It then dispatches on the "type" key of the data map, reading "message" from the JSON
 * string under "data". Notifications are posted by notifyWithIntent, which picks a service or
 * activity PendingIntent from the intent's target; showNavigationNotification and notifyWithEvent
 * build that intent. onNewToken hands new tokens to StoreTokenJobIntentService under the
 * "new_token_received" extra key.
 */
package com.syvonex.player.gcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.download.notification.getDownloaderChannel
import com.syvonex.player.service.AlleTorHandlerService
import com.syvonex.player.service.EventAcquiringService
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import analytics.EventBuilder
import app.clip.event.ClipUpdatedEvent
import app.download.notification.DownloadNotificationFactory
import app.download.notification.NotificationCanceller
import app.event2.EventHelper
import app.events3.ClubRepository
import app.util.ClipEventPrefs
import app.util.ExceptionLogger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.syvonex.player.LogoutService
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.Club
import com.syvonex.player.core.presentation.model.ClubStatus
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper
import com.syvonex.player.ui.main.NavigationActivity
import com.syvonex.player.ui.management.users.club.PendingUsersListChangedEvent
import io.realm.Realm
import notifications.ClipCreatedReceivedNotification
import notifications.ClipCreationFailedNotification
import notifications.HighlightCreatedReceivedNotification
import notifications.HighlightCreationFailedNotification
import org.greenrobot.eventbus.EventBus
import java.util.UUID
import java.util.concurrent.ThreadPoolExecutor

class GcmMessageHandlerService : FirebaseMessagingService() {
    /**
     * Shuts the companion executor down once it has no pool threads; otherwise it reposts itself
     * on the handler and checks again every 2000 ms.
     */
    private val threadPoolDestructor = object : Runnable {
        override fun run() {
            if (executor != null && !executor!!.isShutdown) {
                if (executor!!.poolSize == 0) {
                    Log.d(LOG_TAG, "threadPollDestructor stop")
                    executor!!.shutdown()
                } else {
                    Log.d(LOG_TAG, "threadPollDestructor stop postDelayed")
                    handler.postDelayed(this, 2000)
                }
            }
    }}
    /**
     * Created lazily because the service's Context cannot be used during field initialization,
     * before the service is attached.
     */
    private val componentLazy: Lazy<NotificationCanceller> = lazy {
        DownloadNotificationFactory.createCanceller(this)
    }
    /**
     * Set from the common factory at the start of each onMessageReceived, so it stays null until
     * the first message arrives.
     */
    private var exceptionLogger: ExceptionLogger? = null
    private val prefsLazy: Lazy<ClipEventPrefs> = lazy {
        ClipEventPrefs.getInstance(this)
    }
    private val component: NotificationCanceller
        get() = componentLazy.value
    private val prefs: ClipEventPrefs
        get() = prefsLazy.value
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the service.
     */
    private val handler: Handler = Handler()

    /**
     * navigateTo 1 also clears the id stored in prefs for this notification, and a null message is
     * shown as an empty string.
     */
    private fun showNavigationNotification(title: String, message: String?, notificationId: Int, navigateTo: Int, groupId: String?) {
        if (1 == navigateTo) {
            prefs.clearNotification(notificationId)
        }
        val intent = NavigationActivity.createIntent(this, navigateTo)
        // Reuses an existing instance of the activity at the top of the stack instead of stacking
        // a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        notifyWithIntent(title, message ?: "", notificationId, intent, groupId)
    }

    /** A tap opens the activity the intent names, or starts the service it names (AlleTorHandlerService, EventAcquiringService). */
    private fun notifyWithIntent(title: String, message: String, notificationId: Int, intent: Intent, groupId: String?) {
        // The request code is the notification id, which is random per message, so
        // FLAG_UPDATE_CURRENT never overwrites the extras of another notification's PendingIntent.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // The choice is made by reflection on the intent's explicit component class, so the intent
        // must name a component or the !! throws. For example, an EventAcquiringService intent
        // gets getService, and a NavigationActivity intent gets getActivity.
        val tap = if (Service::class.java.isAssignableFrom(Class.forName(intent.component!!.className)))
            PendingIntent.getService(this, notificationId, intent, flags) else PendingIntent.getActivity(this, notificationId, intent, flags)
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; older versions ignore the channel id, so an empty
        // string is passed.
        val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) getDownloaderChannel(this, manager) else ""
        // The group is the push type passed by callers, so notifications of one type are bundled
        // together; a null groupId leaves them ungrouped.
        manager.notify(notificationId, NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.download_icon).setContentTitle(title).setContentText(message)
                .setAutoCancel(true).setGroup(groupId).setContentIntent(tap).build())
    }

    /**
     * The event id may be null when the push carried no "eventId"; it is passed through unchanged.
     */
    private fun notifyWithEvent(message: String, eventId: String?, label: EventLabel, notificationId: Int, groupId: String?) {
        val intent = Intent(this, EventAcquiringService::class.java).putExtra("extraEventId", eventId)
                .putExtra("extraEventLabel", label.value)
        notifyWithIntent(getString(R.string.app_name_syvonex), message, notificationId, intent, groupId)
    }

    /**
     * The payload is parsed before the try block, so a missing "data", "message" or "clubId"
     * throws out of this method instead of being logged by its catch.
     */
    private fun handleJoinResolution(data: MutableMap<String, String>, notificationId: Int, isApproved: Boolean, groupId: String?) {
        val dataObj = JsonParser().parse(data["data"]) as JsonObject
        val message = dataObj.getAsJsonPrimitive("message").asString
        val clubId = dataObj.getAsJsonPrimitive("clubId").asString
        var realm: Realm? = null
        try {
            // The Realm instance is opened on the calling thread and always closed in the finally
            // block, including on the early return below.
            realm = Realm.getDefaultInstance()
            Log.d("Realm", "Gcm Realm opened in: $this. Thread: ${Thread.currentThread().id}")
            val repository = ClubRepository(realm)
            val userInfo = repository.userInfo
            // Without a stored user nothing is changed and no notification is shown.
            if (userInfo == null) {
                Log.e(LOG_TAG, "Trying to send a notification to not existing user. UserInfoModel is null")
                return
            }
            //Update club approve status
            val user = UserInfoMapper.fromModel(userInfo)
            val clubs = user.clubs
            // The club is found by equality against a Club carrying only clubId. index is null
            // when the user has no club list and -1 when the club is absent; in both cases no
            // status change or ClubPushEvent happens, but the notification is still shown.
            val index: Int? = clubs?.indexOf(Club(clubId, null, null, null))
            if (index != -1 && index != null) {
                val club = user.clubs!![index]
                val clubStatus: ClubStatus
                // Approval marks the club JOINED and adds it through the repository, while
                // rejection deletes it. Either way, listeners get the resulting status.
                if (isApproved) {
                    clubStatus = ClubStatus.JOINED
                    club.status = clubStatus
                    repository.addClubToLeagues(userInfo, club)
                } else {
                    clubStatus = ClubStatus.REJECTED
                    repository.deleteClub(club)
                }
                EventBus.getDefault().post(ClubPushEvent(clubId, clubStatus))
            }
            val title: String = getString(R.string.push_join_resolved_name)
            // navigateTo 1 makes showNavigationNotification clear the stored notification id.
            showNavigationNotification(title, message,
                    notificationId, 1, groupId)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(LOG_TAG, "Error occurs while handle push notification; " + e.message)
        } finally {
            if (realm != null && !realm.isClosed) {
                realm.close()
                Log.d("Realm", "Realm closed in:$realm. Thread: ${Thread.currentThread().id}")
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token travels as an extra and is stored and sent to the server by the job service,
        // off the messaging thread.
        val intent = Intent(this, StoreTokenJobIntentService::class.java)
        intent.putExtra(newTokenExtraKey, token)
        StoreTokenJobIntentService.enqueueWork(applicationContext, intent)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val from = remoteMessage.from
        val data = remoteMessage.data

        Log.d(LOG_TAG, "From: $from")
        Log.d(LOG_TAG, "onMessageReceived: $data")

        val commonFactory = SyvonexApplication.getInstance().commonFactory
        val mixpanel = commonFactory.mixpanel
        this.exceptionLogger = commonFactory.exceptionLogger
        // Each push gets a fresh random id, which serves as both the notification id and the
        // PendingIntent request code.
        val notificationId = UUID.randomUUID().hashCode()

        // A missing access token means no signed-in user: download notifications are cancelled,
        // the FCM token is deleted and the message is ignored.
        if (commonFactory.tokenStore.getAccessToken() == null) {
            Log.w(LOG_TAG, "FCM(GCM) token != null on server; Deleting token again")
            component.cancelAll()
            LogoutService().deleteToken(commonFactory.tokenStore)
            return
        }
        val type = data["type"]
        var dataString: String? = data["data"]

        // A push without a type falls back to the "message" in the data JSON, then to the
        // notification body, then to a fixed text. It is never grouped, because type is null here.
        if (type == null) {
            if (dataString != null) {
                val dataObj = JsonParser().parse(dataString) as JsonObject
                showNavigationNotification("New notification", dataObj.getAsJsonPrimitive("message").asString,
                        notificationId, 1, type)
            } else if (remoteMessage.notification != null && remoteMessage.notification!!.body != null) {
                showNavigationNotification("New notification", remoteMessage.notification!!.body,
                        notificationId, 1, type)
            } else {
                showNavigationNotification("New notification", "No message provided",
                        notificationId, 1, type)
            }
            return
        }

        // Typed pushes must carry "data"; without it the !! throws.
        val dataObj = JsonParser().parse(dataString!!) as JsonObject
        val message: JsonPrimitive? = dataObj.getAsJsonPrimitive("message")
        // A typed push without a message is dropped without any notification.
        if (message == null) {
            Log.e(LOG_TAG, "Getting JsonObject without message. getAsJsonPrimitive returns null")
            return
        }
        when (type) {
            "highlight-created" -> {
                val highlightId = data["highlightId"]
                val notificationMessage = message.asString
                // Both highlight timeouts are reset before the id check, so they are cleared even
                // when the push lacks a highlightId.
                commonFactory.timeoutHelper.resetTimeout(EventLabel.PERSONAL_HIGHLIGHT)
                commonFactory.timeoutHelper.resetTimeout(EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS)
                if (highlightId == null) {
                    Log.w(LOG_TAG, "Clip id is null. Can not proceed.")
                    return
                }
                // Listeners are told about the updated clip before the analytics event and
                // notification. A tap hands the id and the PERSONAL_HIGHLIGHT label to
                // AlleTorHandlerService.
                EventBus.getDefault().post(ClipUpdatedEvent(highlightId))
                val notification = HighlightCreatedReceivedNotification(highlightId)
                notification.sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
                notifyWithIntent(getString(R.string.app_name_syvonex), notificationMessage, notificationId,
                        AlleTorHandlerService.createIntent(this, highlightId, EventLabel.PERSONAL_HIGHLIGHT), type)
            }
            "highlight-creation-failed" -> {
                // A failure shows a toast rather than a system notification, and the toast appears
                // even when highlightId is missing.
                commonFactory.timeoutHelper.resetTimeout(EventLabel.PERSONAL_HIGHLIGHT)
                commonFactory.timeoutHelper.resetTimeout(EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS)
                val highlightId = data["highlightId"]
                val notificationMessage = message.asString
                if (highlightId == null) {
                    Log.w(LOG_TAG, "Clip id is null. Can not proceed.")
                } else {
                    val notification = HighlightCreationFailedNotification(highlightId)
                    notification.sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
                    EventBus.getDefault().post(ClipUpdatedEvent(highlightId))
                }
                commonFactory.toastFacade.showTextOffset(notificationMessage, 1, 1, .75f)
            }
            "clip-creation-failed" -> {
                val clipId = data["clipId"]
                val messageNotification = message.asString
                if (clipId == null) {
                    Log.w(LOG_TAG, "Clip id is null. Can not proceed.")
                } else {
                    // On clip failure the event holding the clip is opened through EventHelper,
                    // followed by an analytics event and a toast.
                    EventHelper.openEventByClip(clipId)
                    val notification = ClipCreationFailedNotification(clipId)
                    notification.sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
                }
                commonFactory.toastFacade.showTextOffset(messageNotification, 1, 1, .75f)
            }
            "clip-created" -> {
                val clipId = data["clipId"]
                val messageNotification = message.asString
                // The REMOTE_CLIPS timeout is reset even when clipId is missing; in that case no
                // notification is shown.
                commonFactory.timeoutHelper.resetTimeout(EventLabel.REMOTE_CLIPS)
                if (clipId == null) {
                    Log.w(LOG_TAG, "Clip id is null. Can not proceed.")
                } else {
                    EventBus.getDefault().post(ClipUpdatedEvent(clipId))
                    val notification = ClipCreatedReceivedNotification(clipId)
                    notification.sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
                    notifyWithIntent(getString(R.string.app_name_syvonex), messageNotification, notificationId,
                            AlleTorHandlerService.createIntent(this, clipId, EventLabel.REMOTE_CLIPS), type)
                }
            }
            "player-highlights-ready" -> {
                val messageNotification = message.asString
                val eventId = data["eventId"]
                notifyWithEvent(messageNotification, eventId, EventLabel.PLAYER_PERSONAL_HIGHLIGHTS_EVENTS, notificationId, type)
            }
            "has-new-highlight" -> {
                val messageNotification = message.asString
                val eventId = data["eventId"]
                notifyWithEvent(messageNotification, eventId, EventLabel.MY_TEAM, notificationId, type)
            }
            "live-event-start" -> {//Do nothing
                val messageNotification = message.asString
                val eventId = data["eventId"]
            }
            "vod-event-start" -> {
                val messageNotification = message.asString
                val eventId = data["eventId"]
                notifyWithEvent(messageNotification, eventId, EventLabel.MY_TEAM, notificationId, type)
            }
            "join-request" -> {
                val messageNotification = message.asString
                // Both keys are read with [] and asString, so a missing clubId or clubName throws
                // before anything is saved or shown.
                val clubId = dataObj["clubId"].asString
                val clubName = dataObj["clubName"].asString

                if (!TextUtils.isEmpty(clubId)) {
                    // Records which notification belongs to this club's join request.
                    prefs.saveJoinRequest(clubId, notificationId)
                }

                val intent = NavigationActivity.createIntentForClub(
                        this, 6, clubId, clubName)

                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                val titleNotification = getString(R.string.push_join_to_club_name)
                notifyWithIntent(titleNotification,
                        messageNotification, notificationId, intent, type)

                // Posted after the notification, so open club screens can refresh their
                // pending-user lists.
                EventBus.getDefault().post(PendingUsersListChangedEvent(clubId, clubName))
            }
            "approve-join-request" -> {
                handleJoinResolution(data, notificationId, true, type)
                // Only approval resets the PLAYER_PERSONAL_HIGHLIGHTS_EVENTS timeout; rejection
                // does not.
                commonFactory.timeoutHelper.resetTimeout(EventLabel.PLAYER_PERSONAL_HIGHLIGHTS_EVENTS)
            }
            "reject-join-request" -> handleJoinResolution(data, notificationId, false, type)
            else -> showNavigationNotification("New notification", message.asString,
                    notificationId, 1, type)
        }
    }

    companion object {
        private const val LOG_TAG = "GcmMessageHandler"
        @Volatile
        private var executor: ThreadPoolExecutor? = null
        /**
         * Must match the key StoreTokenJobIntentService reads. The two are separate private
         * fields, so changing one alone breaks the token handoff.
         */
        private var newTokenExtraKey: String = "new_token_received"
    }
}
