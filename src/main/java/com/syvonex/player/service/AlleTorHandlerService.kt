/*
 * Handles taps on cut-clip and highlight notifications as a started service. createIntent builds
 * an intent with start option 2 and a PersonalClip, and onStartCommand reads them back, sends an
 * analytics event and then opens the clip dialog or the navigation screen. Any other start option
 * is logged and reported as an error, and in debug builds it is thrown. Each command wraps its
 * work in beginRequest and endRequest, which share the activeRequests counter and stop the service
 * once it falls to zero.
 */
package com.syvonex.player.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import analytics.EventBuilder
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.ui.main.NavigationActivity
import app.dortatia.EditClipDialogFragment
import notifications.ClipCreatedClickedNotification
import notifications.HighlightCreatedClickedNotification
import app.util.AppUtils.isDebugBuildType
import api.CutClipsApi
import app.event.gson.EventGsonProvider
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper

class AlleTorHandlerService : Service() {
    /**
     * Number of commands still being handled. It is only read and changed inside the synchronized
     * beginRequest and endRequest.
     */
    private var activeRequests: Int = 0
    /**
     * Read from the application singleton when the service instance is constructed, so the
     * application must already be set up by then.
     */
    private val commonFactory = SyvonexApplication.getInstance().commonFactory
    private val exceptionLogger = commonFactory.exceptionLogger
    private val toastProvider = commonFactory.toastFacade

    override fun onBind(intent: Intent): IBinder? {
        // Binding is refused, so the service works only through startService with the intent from
        // createIntent.
        throw UnsupportedOperationException("use startService")
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {
        // A null intent does no work and leaves activeRequests untouched.
        intent?.let { i ->
            val startOption = i.getIntExtra("extraStartOption", -1)

            // The let block ends with endRequest, which returns Unit rather than null, so the
            // elvis branch runs only when takeIf yields null. For example, a missing extra reads
            // as -1 and lands there.
            startOption.takeIf { it == 2 }
                ?.let {
                    beginRequest()

                    val mixpanelAnalyticsSender = commonFactory.mixpanel

                    // Intents from createIntent always carry this extra. An intent without it
                    // throws here.
                    val personalClip = i.getParcelableExtra<PersonalClip>("personalClip")!!

                    when (personalClip.eventLabel) {
                        EventLabel.REMOTE_CLIPS -> {
                            // createIntent sets clipId before sending, so this holds for its
                            // intents.
                            val clipId = personalClip.clipId!!
                            val notificationEvent =
                                ClipCreatedClickedNotification(contentId = clipId)

                            notificationEvent.sendWithAutoAttach(
                                mixpanelAPI = mixpanelAnalyticsSender,
                                builder = EventBuilder(exceptionLogger)
                            )


                            val application: SyvonexApplication = SyvonexApplication.getInstance()
                            val currentActivity: AppCompatActivity? =
                                application.currentActivity as AppCompatActivity?
                            val de = EditClipDialogFragment.newInstance(personalClip)

                            // While the application reports a dialog as showing, the tap only
                            // logs, and no dialog is queued or shown.
                            if (application.isDialogShowing()) {
                                Log.e(
                                    "AlleTorHandlerService",
                                    "We can't work with blocked app; Update it first"
                                )
                            } else if (currentActivity != null) {

                                // Relaunches the current activity's own class. NEW_TASK is needed
                                // because startActivity is called from a service context, not from
                                // an activity.
                                val intent = Intent(currentActivity, currentActivity.javaClass)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                                // The dialog is handed to showDialogFragmentLater before the
                                // fragment manager is checked, so this call happens whichever
                                // branch follows.
                                application.showDialogFragmentLater(
                                    de,
                                    "save_cut_clip_dialog"
                                )

                                val fm = currentActivity.supportFragmentManager

                                // Once the fragment manager has saved its state, committing a
                                // fragment transaction throws, so in that case the activity is
                                // restarted instead of showing the dialog directly.
                                if (fm.isStateSaved) {
                                    startActivity(intent)
                                } else {
                                    application.showDialogFragment(
                                        fm,
                                        de,
                                        "save_cut_clip_dialog"
                                    )
                                }
                            } else {
                                // With no current activity, the dialog is queued and the
                                // navigation screen is started as a fresh task, clearing any
                                // existing one.
                                application.showDialogFragmentLater(
                                    de,
                                    "save_cut_clip_dialog"
                                )

                                val intent: Intent = NavigationActivity.createIntentWithViewPager(
                                    this,
                                    10,
                                    0
                                )
                                intent.flags =
                                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                startActivity(intent)
                            }
                        }

                        // Highlights open no dialog. After the analytics event, the navigation
                        // screen is started as a fresh task.
                        EventLabel.PERSONAL_HIGHLIGHT, EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS -> {
                            val clipId = personalClip.clipId!!
                            val notificationEvent = HighlightCreatedClickedNotification(
                                contentId = clipId
                            )
                            notificationEvent.sendWithAutoAttach(
                                mixpanelAPI = mixpanelAnalyticsSender,
                                builder = EventBuilder(exceptionLogger)
                            )

                            val intent = NavigationActivity.createIntentWithViewPager(
                                this,
                                10,
                                0
                            )
                            intent.flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                        }
                        else -> {}
                    }

                    // Runs for every label, including those the when ignores, so each handled
                    // command returns activeRequests to where it started.
                    endRequest()
                }
                ?: run {
                    beginRequest()
                    val e = IllegalStateException("Can't perform operation; startOption = $startOption")

                    // Every start option other than 2 reaches this branch.
                    Log.e(this::class.java.simpleName, e.message!!)
                    // In debug builds the exception is thrown after logging, so the toast, the
                    // crash report and endRequest below run only in other builds.
                    if (isDebugBuildType(SyvonexApplication.getInstance().buildType)) {
                        throw e
                    }

                    toastProvider.setGravityOffset(
                        R.string.application_error,
                        Toast.LENGTH_LONG,
                        Gravity.CENTER_HORIZONTAL,
                        0.18f
                    )
                    exceptionLogger.logToCrashlytics(e)
                    endRequest()
                }
        }

        // Not sticky: after the process is killed, the system does not recreate the service until
        // another startService call arrives.
        return START_NOT_STICKY
    }

    /**
     * Synchronized on the service instance, so callers on different threads see one consistent
     * count.
     */
    @Synchronized
    private fun beginRequest() {
        activeRequests++
    }

    @Synchronized
    private fun endRequest() {
        // With one command at a time, the count goes from 0 to 1 and back to 0, so stopSelf runs
        // at the end of each command.
        activeRequests--
        //Stop the service when there are no pending requests
        if (activeRequests <= 0) {
            stopSelf()
        }
    }

    companion object {
        /** The intent a tap on a cut-clip or highlight notification starts this service with. */
        @JvmStatic
        fun createIntent(context: android.content.Context, clipId: String, label: EventLabel): Intent {
            // A clip's notification carries the clip as the server has it (the push names only its id);
            // push messages are handled off the main thread, so it is loaded here.
            val factory = SyvonexApplication.getInstance().commonFactory
            // Only REMOTE_CLIPS fetches the clip, and toBlocking().first() blocks the calling
            // thread until the request emits. A failed request becomes null through onErrorReturn.
            // A null result, or any other label, falls back to an empty PersonalClip.
            val clip = (if (label != EventLabel.REMOTE_CLIPS) null else factory.serviceFactory.getRxServiceWithConverter(factory.apiHelper,
                    CutClipsApi::class.java, factory.tokenStore.getAccessToken(), EventGsonProvider.getGson()).getCutClip(clipId)
                    .map { PersonalClipMapper.toPersonalClip(it) }.onErrorReturn { null }.toBlocking().first()) ?: PersonalClip()
            // Set after the fetch so that even the empty fallback carries the id and label that
            // onStartCommand relies on.
            clip.clipId = clipId
            clip.eventLabel = label
            // Option 2 is the only value onStartCommand treats as a notification tap.
            return Intent(context, AlleTorHandlerService::class.java).putExtra("extraStartOption", 2).putExtra("personalClip", clip)
        }
    }
}
