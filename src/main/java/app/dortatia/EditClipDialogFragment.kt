/*
 * Shows one saved personal clip in a full-screen dialog where the user can play, rename, delete or
 * share it; newInstance passes the clip in as a parcelable argument. Playback runs through a
 * SyvonexPlayerController, which is normally built once the player's texture surface exists.
 * onSurfaceTextureAvailable, onStart, onStop and onSurfaceTextureDestroyed pass the position and
 * play/pause state to each other through EditClipPlayerState, lastPosition and the
 * isPlaying/isStopped flags. Taps on the controls arrive as view types and are routed by
 * interactionListener, while presenters report back through the listener objects held in fields.
 * Back presses are held until the player first reports ready or fails, and closing restores the
 * orientation recorded when the fragment was created.
 */
package app.dortatia

import analytics.Analytics
import analytics.BaseMixpanelEvent
import analytics.EventBuilder
import analytics.Screen
import analytics.ShareAction
import clip.events.ClipDefaultSharingDialogPresentedEvent
import clip.events.ClipDeleteConfirmedEvent
import clip.events.ClipDeleteSelectedEvent
import clip.events.ClipShareFacebookCanceledEvent
import clip.events.ClipShareFacebookCompletedEvent
import clip.events.ClipShareFacebookFailedEvent
import clip.events.ClipShareFacebookSelectedEvent
import clip.events.ClipShareLinkSelectedEvent
import clip.events.ClipShareWhatsAppSelectedEvent
import clip.events.EditClipOkClickedEvent
import clip.events.EditClipScreenPresentedEvent
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.core.RealmProvider
import app.core.ResourceIds
import app.highlights.presenter.ClubInfoPresenter
import app.highlights.presenter.ClubInfoView
import app.highlights.presenter.ClubTarget
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.google.android.exoplayer2.SimpleExoPlayer
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.R
import com.syvonex.player.core.api.model.clubs.ClubEntity
import com.syvonex.player.core.api.model.share.ShareLinkEntity
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.sdk.SyvonexPlayer
import com.syvonex.player.sdk.SyvonexPlayerController
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.sdk.PlayerListener
import com.syvonex.player.sdk.exception.DroppedFramesException
import com.syvonex.player.ui.createEvent.custom.CustomEditText
import com.syvonex.player.ui.event.EventActivity
import com.syvonex.player.ui.event.ImmersiveModeController
import com.syvonex.player.ui.event.PlayerFragment
import com.syvonex.player.ui.event.LayoutParamsFactory
import com.syvonex.player.ui.event.SoftKeyboardWatcher
import com.syvonex.player.ui.event.editclipdialog.DortaTiaControls
import com.syvonex.player.ui.event.editclipdialog.EditClipPlayerState
import com.syvonex.player.ui.event.player.PlaybackState
import com.syvonex.player.ui.event.player.PlayerEndState
import app.setup.DefaultAppConfig
import app.alletor.RemoveClipView
import app.alletor.RemoveClipPresenter
import app.alletor.FinalCutClipView
import actions.RenameClipPresenter
import actions.RenameListener
import app.error.PlaybackErrorHandler
import errorhandling.ExceptionProcessor
import di.CommonFactory
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import permissions.PermissionHandler
import permissions.PermissionHelper
import permissions.ActivityListener
import app.storage.ToastFacade
import app.error2.SchedulersFactory
import api.CutClipsApi
import app.event.gson.EventGsonProvider
import app.sharing.FacebookShareHelper
import app.sharing.ShareUtils
import deeplink2.SharedClipLinkView
import deeplink2.SharedClipLinkPresenter
import menu.ClipPopupMenu
import walkthrough.WalkthroughSessionManager
import app.events.presenter.EventHandler
import app.events.presenter.EventMediaSource
import app.events.presenter.MediaSource
import app.util.Preferences
import app.util.ClickThrottle
import app.util.ExceptionLogger
import utils.PhoneCallListener
import app.util.ValidationUtils
import app.util.AppUtils
import app.walkthrough.conditions.SharedPreferencesWalkthroughCounter
import app.walkthrough.conditions.ShareButtonClickedCondition
import app.walkthrough.conditions.ConditionRegistry
import app.walkthrough.conditions.ShareHintFactory

class EditClipDialogFragment : DialogFragment(), ClubInfoView<ClubTarget>,
    DortaTiaControls.PlayerControlsStateListener, SyvonexPlayer.SurfaceListener, SoftKeyboardWatcher.KeyboardListener,
    ActivityListener {

    /**
     * Root of the inflated layout, set in onCreateView and cleared in onDestroyView; every !! on
     * it assumes the view is still alive.
     */
    private var editClipControls: DortaTiaControls? = null
    /**
     * Assigned only when onCreateView has an activity, yet the PLAY_PAUSE branch and onDestroyView
     * read it directly.
     */
    private lateinit var softKeyBoardTracker: SoftKeyboardWatcher

    private val featureConfig = DefaultAppConfig()
    /**
     * Created on the thread that constructs the fragment and uses that thread's looper; it runs
     * the repeating progress runnable.
     */
    private val handler = Handler()
    /**
     * Attached in onCreate; closeDialog, toggleOrientation, applyOrientation, onStart and onResume
     * drive its orientation and immersive settings.
     */
    private val fullscreenHelper = ImmersiveModeController()

    /**
     * Optional host callback. When set, it receives the final name instead of this fragment saving
     * it, and it is told when a clip is deleted.
     */
    private var finalCutClipView: FinalCutClipView? = null
    /**
     * Read from the "extra_event" argument in onCreate; everything after that point in onCreate
     * reads it.
     */
    private lateinit var personalClip: PersonalClip

    /**
     * Lazy, so the factory and every lazy service below it are built only on first use.
     */
    private val commonFactory: CommonFactory by lazy { PlayerDependenciesProvider() }
    private val toastProvider: ToastFacade by lazy { commonFactory.toastFacade }
    private val prefs: Preferences by lazy { commonFactory.preferences }
    /**
     * Built on first use with the access token read at that moment; the rename and delete
     * presenters then share this one instance.
     */
    private val cutClipService: CutClipsApi by lazy {
        commonFactory.serviceFactory.getRxServiceWithConverter(
            commonFactory.apiHelper,
            CutClipsApi::class.java,
            commonFactory.tokenStore.getAccessToken(),
            EventGsonProvider.selectGson(false)
        )
    }
    private val exceptionLogger: ExceptionLogger by lazy { commonFactory.exceptionLogger }
    private val exceptionProcessor: ExceptionProcessor by lazy { commonFactory.exceptionProcessor }
    private val mixpanel: MixpanelAPI by lazy { commonFactory.mixpanel }
    /**
     * Requests write access to external storage with request code 1; results return through
     * onRequestPermissionsResult. Because of requireContext, it must first be touched while
     * attached.
     */
    private val permissionHandler: PermissionHandler by lazy {
        PermissionHelper(requireContext(), this, "android.permission.WRITE_EXTERNAL_STORAGE", 1)
    }
    /**
     * Storage handle given to the delete presenter; saveClipName builds its own provider for
     * renaming.
     */
    private val clipFileCache: RealmProvider by lazy { EditClipRealmProviderFactory() }
    private val schedulersFactory: SchedulersFactory by lazy { commonFactory.schedulersFactory }

    /**
     * Each share choice destroys the previous presenter before starting a new one, and
     * onDestroyView destroys the last, so at most one link request is held here.
     */
    private var shareLinkPresenter: SharedClipLinkPresenter? = null
    private val tooltipManager = WalkthroughSessionManager()
    /**
     * Counters backed by the default shared preferences; setupShareTooltip and the SHARE_BUTTON
     * branch look conditions up in it by name.
     */
    private val walkthroughConditions: ConditionRegistry by lazy {
        ShareHintFactory.createFullscreenShareConditions(SharedPreferencesWalkthroughCounter(PreferenceManager.getDefaultSharedPreferences(context)))
    }

    /**
     * Built from the clip in onCreate; createProcessor and applyLandscapeMode ask it which stream
     * types the clip offers.
     */
    private lateinit var urlSelector: EventHandler<Event>
    /**
     * Set once in setupPlayer; showShareMenu only shows the WhatsApp item when this is exactly
     * true, so null counts as not installed.
     */
    private var isWhatsAppInstalled: Boolean? = null

    /**
     * Only non-empty error messages reach the user, as a toast; the clip id and renamed-clip
     * callbacks are ignored.
     */
    private val renameClipListener = object : RenameListener {
        override fun showError(error: String) {
            if (ValidationUtils.isNotEmpty(error)) {
                toastProvider.showText(error, 1, 0)
            }
        }

        override fun onClipId(clipId: String) {
            // do nothing
        }

        override fun onRenamed(updated: PersonalClip) {
            // do nothing
        }
    }

    /**
     * The share items, the download item and toggleOrientation all consult this same throttle
     * instance.
     */
    private val clickThrottler = ClickThrottle(500)
    private var clubInfoPresenter: ClubInfoPresenter? = null
    private var renameClipTask: RenameClipPresenter? = null
    private var deleteClipTask: RemoveClipPresenter? = null
    private var alertDialog: androidx.appcompat.app.AlertDialog? = null
    private var shareMenu: ClipPopupMenu? = null
    /**
     * club and clubProperties are filled by the club-info presenter callbacks; clubProperties
     * gathers a ClubName property.
     */
    private var club: ClubEntity? = null
    private var clubProperties = JSONObject()

    /**
     * Null until a surface appears or createProcessor succeeds, and null again after
     * onDestroyView.
     */
    private var syvonexProcessor: SyvonexPlayerController? = null
    /**
     * The fragment's own record of playback. isStopped means the controller was stopped: playPause
     * then goes through startPlaying, and resumePlayback uses startTimestampSync instead of
     * resume.
     */
    private var isPlaying = false
    /**
     * Set when play is pressed while the keyboard is open; CLOSE_EDIT_SCREEN consumes it.
     */
    private var playPendingAfterKeyboard = false
    /**
     * Read from the controller in onPlay. While it is 0, updateProgress shows elapsed time instead
     * of time remaining.
     */
    private var clipDuration: Long = 0
    private var isStopped = false
    /**
     * Saved and restored through onSaveInstanceState. It carries position, play/pause state and
     * needProgressRestore, which marks a seek that has not yet succeeded.
     */
    private var playerState: EditClipPlayerState? = null
    /**
     * The single progress tick loop. startProgressUpdates replaces it and stopPlayback removes it.
     */
    private var progressRunnable: Runnable? = null
    private var isLandscapeMode = false
    /**
     * Back is refused until consumePendingBack runs from onPlay or onError. A back press before
     * that only sets isBackPending, so the press can be replayed then.
     */
    private var isBackAllowed = false
    private var isBackPending = false
    /**
     * startPlaying returns early while this is false.
     */
    private var isSurfaceAvailable = false
    /**
     * Starts true and is cleared in onStart. onSurfaceTextureSizeChanged only restores position
     * while it is false.
     */
    private var isFragmentStopped = true
    /**
     * Millisecond position captured in onStop or when the surface is destroyed; -1 means nothing
     * has been captured.
     */
    private var lastPosition = -1

    // 10 - Facebook, 11 - WhatsApp, 12 - link
    private var sharingFlow: Int? = null
    /**
     * Orientation at first creation, carried across recreation, so closeDialog can compare it with
     * the current one.
     */
    private var savedOrientation: Int? = null
    /**
     * Captured when a call starts, so the end of the call resumes only what the call interrupted.
     */
    private var wasPlayingBeforeCall = false
    private var playerControlsViewModel: EditClipControlsBinder? = null
    private var errorDialog: AlertDialog? = null
    /**
     * Created only when Facebook sharing is enabled; onActivityResult forwards results to it so
     * the share outcome reaches facebookCallback.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Name at open time, compared with the final name to report whether it changed.
     */
    private lateinit var originName: String
    /**
     * Created in onStart and dropped in onStop.
     */
    private var phoneCallListener: PhoneCallListener? = null

    /**
     * Each outcome of a Facebook share is sent to analytics under the edit-clip screen and logged.
     */
    private val facebookCallback = object : FacebookCallback<Sharer.Result> {
        override fun onError(error: FacebookException) {
            ClipShareFacebookFailedEvent(personalClip, Screen.EDIT_CLIP).sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
            Log.e(FacebookShareHelper.getTag(), error.localizedMessage)
        }

        override fun onSuccess(result: Sharer.Result) {
            ClipShareFacebookCompletedEvent(personalClip, Screen.EDIT_CLIP).sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
            Log.d(FacebookShareHelper.getTag(), "onSuccess")
        }

        override fun onCancel() {
            ClipShareFacebookCanceledEvent(personalClip, Screen.EDIT_CLIP).sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
            Log.e(FacebookShareHelper.getTag(), " Sharing canceled")
        }
    }

    /**
     * Receives the result of the share-link request. sharingFlow, set just before each request,
     * decides what to do with the returned link.
     */
    private val shareLinkListener = object : SharedClipLinkView {
        override fun showError(error: String) {
            toastProvider.showTextOffset(error, 1, 1, 0.18f)
        }

        override fun showClipLinkError(clip: PersonalClip) {
            // A failed link request is counted as a Facebook failure only when the Facebook flow
            // started it; every flow gets the failure toast.
            if (sharingFlow == 10) {
                ClipShareFacebookFailedEvent(clip, Screen.EDIT_CLIP).sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
            }
            toastProvider.setGravityOffset(R.string.sharing_failed, 1, 1, 0.18f)
        }

        override fun showClipLink(shareLinkEntity: ShareLinkEntity, clip: PersonalClip) {
            // A response without a link is only logged, and nothing is shared.
            val sharedLink = shareLinkEntity.data?.sharedLink
            if (sharedLink != null) {
                when (sharingFlow) {
                    12 -> {
                        // The link flow shares with no target package, then records that the
                        // default sharing dialog was presented.
                        ShareUtils().shareClip(activity, sharedLink, clip, toastProvider, null)
                        ClipDefaultSharingDialogPresentedEvent(clip, Screen.EDIT_CLIP).sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
                    }
                    // The WhatsApp flow shares the same link, aimed at the WhatsApp package.
                    11 -> ShareUtils().shareClip(activity, sharedLink, clip, toastProvider, "com.whatsapp")
                    // The Facebook flow needs an activity to generate a deep link first. The link
                    // is posted through the Facebook helper only when generation reports no error,
                    // and the helper's outcome reaches facebookCallback. A generation error is
                    // dropped without a message.
                    10 -> {
                        val fragmentActivity = activity
                        if (fragmentActivity != null) {
                            ShareUtils().generateClipLink(fragmentActivity, sharedLink, clip) { url, error ->
                                if (error == null) {
                                    Log.d("ClipsListFragment", " Deep link generated: url = $url")
                                    FacebookShareHelper.shareLinkToFacebook(
                                        this@EditClipDialogFragment,
                                        url,
                                        callbackManager,
                                        facebookCallback
                                    )
                                }
                            }
                        }
                    }
                    else -> Log.e(
                        "DortaTiaDialogFragment",
                        "Sharing flow not defined; sharingFlow = $sharingFlow"
                    )
                }
            } else {
                Log.e("ClipsListFragment", "Can't share current clip. Url not exists")
            }
        }
    }

    /**
     * Dispatches every control tap. onBackPressed and onDismissed also call it with a null view,
     * which changes which name BACK_BUTTON keeps.
     */
    private val interactionListener = object : DortaTiaControls.InteractionListener {
        override fun onItemClick(view: View?, viewType: DortaTiaControls.ViewType) {
            Log.d("DortaTiaDialogFragment", "viewType = $viewType")
            when (viewType) {
                DortaTiaControls.ViewType.PLAY_PAUSE -> {
                    // Play is deferred while the keyboard is open. Hiding it triggers
                    // onDismissed, which runs CLOSE_EDIT_SCREEN, and that resumes playback
                    // once playPendingAfterKeyboard is set.
                    if (softKeyBoardTracker.isKeyboardShown) {
                        playPendingAfterKeyboard = true
                        AppUtils.hideKeyboard(editClipControls)
                    } else {
                        playPause()
                    }
                }
                DortaTiaControls.ViewType.MIN_MAX -> {
                    // The orientation switch is throttled; playback is paused either way.
                    toggleOrientation()
                    pauseIfPlaying()
                }
                DortaTiaControls.ViewType.DELETE_BUTTON -> {
                    // Any earlier alert is dismissed first, so alertDialog only ever tracks one
                    // open dialog.
                    pauseIfPlaying()
                    alertDialog?.let {
                        if (it.isShowing) {
                            it.dismiss()
                        }
                    }
                    context?.let {
                        alertDialog = androidx.appcompat.app.AlertDialog.Builder(it, R.style.AlertDialog)
                            .setTitle(R.string.feed_event_pop_up_menu_delete)
                            .setMessage(R.string.remove_clip_message)
                            .setPositiveButton(R.string.ok_text) { _, _ ->
                                deleteClipTask = RemoveClipPresenter(
                                    personalClip,
                                    clipFileCache,
                                    deleteClipListener,
                                    cutClipService,
                                    schedulersFactory,
                                    commonFactory.exceptionProcessor,
                                    permissionHandler
                                )
                                deleteClipTask!!.start()
                                closeDialog()
                                finalCutClipView?.onClipRemoved(personalClip.clipId)
                                ClipDeleteConfirmedEvent(personalClip, Screen.EDIT_CLIP).sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
                            }
                            .setNegativeButton(R.string.dialog_cancel) { dialog, _ ->
                                dialog.dismiss()
                            }
                            .show()
                    }
                    // The selection is logged even when there is no context to build the
                    // confirmation dialog.
                    ClipDeleteSelectedEvent(personalClip, Screen.EDIT_CLIP).sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
                }
                DortaTiaControls.ViewType.SHARE_BUTTON -> {
                    pauseIfPlaying()
                    (walkthroughConditions.getConditions()["ShareButtonClickedCondition"] as ShareButtonClickedCondition)
                        .increment()
                    if (view != null) {
                        showShareMenu(view, personalClip)
                    }
                }
                DortaTiaControls.ViewType.BACK_BUTTON -> {
                    // Closes first, then picks the name. Typed text is used only when a view
                    // triggered the call, so a back press (null view) keeps the stored name even
                    // after typing.
                    closeDialog()
                    val finalName = if (view != null &&
                        editClipControls?.findViewById<CustomEditText>(ResourceIds.name_input)?.text?.toString() != null
                    ) {
                        editClipControls?.findViewById<CustomEditText>(ResourceIds.name_input)?.text?.toString()!!
                    } else {
                        personalClip.name
                    }
                    // With a host view the host handles the new name. Otherwise the fragment shows
                    // it and saves it, and saveClipName skips the save when the name is unchanged.
                    if (finalCutClipView != null) {
                        finalCutClipView?.onClipNameChanged(finalName, personalClip)
                    } else {
                        saveClipName(finalName.also {
                            editClipControls?.setViewText(DortaTiaControls.ViewType.EVENT_NAME, it)
                        })
                    }
                    // Duration comes from the clip offsets, truncated to seconds: offsets 12000
                    // and 27500 give 15500 ms, reported as 15.
                    val durationSeconds =
                        TimeUnit.MILLISECONDS.toSeconds(personalClip.endOffset - personalClip.startOffset)
                    // Analytics.toEventType must return non-null for the clip's label because of
                    // the !!; the changed flag compares against originName.
                    EditClipOkClickedEvent(
                            finalName,
                            originName != finalName,
                            durationSeconds.toInt(),
                            Analytics.toEventType(personalClip.eventLabel)!!.typeName,
                            personalClip.clipId
                        ).sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
                }
                DortaTiaControls.ViewType.CLOSE_EDIT_SCREEN -> {
                    // When play was deferred for the keyboard, playback starts now and the flag is
                    // cleared.
                    if (playPendingAfterKeyboard and !isPlaying) {
                        playPause()
                        playPendingAfterKeyboard = false
                    }
                    val enteredName =
                        editClipControls?.findViewById<CustomEditText>(ResourceIds.name_input)?.text?.toString()
                    // A name that is blank after trimming is not kept on screen; the displayed
                    // name reverts to the stored one. For example, "   " shows the clip's saved
                    // name again.
                    if (!ValidationUtils.isNotEmpty(enteredName?.trim())) {
                        editClipControls?.setViewText(DortaTiaControls.ViewType.EVENT_NAME, personalClip.name)
                    }
                }
                else -> {
                    // Unknown view types throw in non-release builds and are only logged in
                    // release builds.
                    Log.e("DortaTiaDialogFragment", "Undefined DortaTiaControls.ViewType = $viewType")
                    if (AppUtils.isNotReleaseBuild(SyvonexApplication.getInstance().buildType)) {
                        throw IllegalStateException("Undefined DortaTiaControls.ViewType = $viewType")
                    }
                }
            }
        }
    }

    private val playerListener = object : PlayerListener {

        override fun onError(ex: Exception?) {
            // Controls become visible for every error. Dropped-frame errors stop here, with no
            // dialog and no stop.
            playerControlsViewModel?.setControlsVisible(true)
            if (ex is DroppedFramesException) {
                return
            }
            if (ex != null && isAdded) {
                // With stack traces enabled in preferences, the raw trace is shown in a plain
                // alert. Otherwise PlaybackErrorHandler turns the exception into user-facing
                // output.
                if (prefs.isStackTraceEnabled()) {
                    val message = ExceptionProcessor.stackTraceOf(ex)
                    errorDialog = AlertDialog.Builder(activity)
                        .setTitle(R.string.error_title)
                        .setMessage(message)
                        .setPositiveButton("OK", null)
                        .show()
                } else {
                    PlaybackErrorHandler(commonFactory.stringProvider, prefs)
                        .handleException(ex, this@EditClipDialogFragment, "DortaTiaDialogFragment", false)
                }
            }
            if (isAdded) {
                // Stopping and replaying a held back press run on the UI thread, and only while
                // attached, so a back press held since opening is still honoured after a failure.
                activity!!.runOnUiThread {
                    stopPlayback(PlayerEndState.ERROR)
                    consumePendingBack()
                }
            }
        }

        override fun onPlayerInitialized(exoplayer: SimpleExoPlayer) {
            Log.d("DortaTiaDialogFragment", "onPlayerCreated: ")
        }

        override fun onPlay() {
            Log.d("DortaTiaDialogFragment", "onPlayer Ready")
            // Readiness is where back becomes allowed. If a back press was held, it is replayed
            // and the rest of the setup is skipped.
            if (consumePendingBack()) {
                return
            }
            if (!isAdded) {
                Log.d("DortaTiaDialogFragment", "onPlayer Ready. Fragment is not attached to Activity. Exiting..")
                return
            }
            // Duration is read once the controller reports ready. Saved state is then reapplied
            // before progress ticks start, and the share hint is rebuilt each time.
            if (syvonexProcessor != null) {
                setupShareTooltip(editClipControls!!)
                clipDuration = syvonexProcessor!!.duration
                if (playerState != null) {
                    restorePlayerState()
                }
                startProgressUpdates()
            }
        }

        override fun onPause() {
            // do nothing
        }

        override fun onPlaybackStateChanged(state: Int) {
            // The code treats state 4 as the clip having ended. It stops with FINISHED, which
            // keeps the controller, rewinds to 0, redraws a frame and resets the saved state so a
            // later restore starts from the beginning.
            if (state == 4 && isAdded) {
                playerControlsViewModel?.setPlaybackState(PlaybackState.UNDEFINED)
                stopPlayback(PlayerEndState.FINISHED)
                syvonexProcessor!!.jumpToTimestamp(0L)
                showCurrentFrame()
                playerState?.let {
                    it.needProgressRestore = false
                    it.playbackState = PlaybackState.UNDEFINED
                    it.currentPosition = 0L
                    playerControlsViewModel!!.setControlsVisible(true)
                    editClipControls!!.setControlsVisibility(0, true)
                }
            }
            Log.d("DortaTiaDialogFragment", "State changed:$state")
        }
    }

    /**
     * Shows a toast for each outcome the delete presenter reports.
     */
    private val deleteClipListener: RemoveClipView = object : RemoveClipView {
        override fun showError(error: String) {
            toastProvider.showText(error, 1, 1)
        }

        override fun onRemoveFailed(clipId: String) {
            toastProvider.setGravity(R.string.cut_clip_deleting_failed, 1, 1)
        }

        override fun showPermissionDenied() {
            toastProvider.setGravity(R.string.permission_not_granted, 1, 1)
        }

        override fun onRemoved(clipId: String) {
            toastProvider.setGravity(R.string.cut_clip_deleting_successful, 0, 1)
        }

        override fun showPermissionRationale(clipId: String) {
            // Replaces any open alert with a storage-permission rationale.
            alertDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
            context?.let {
                val listener = this
                // OK restarts the same delete presenter. Cancel goes through onRemoveFailed, so
                // the user sees the deletion-failed toast.
                alertDialog = androidx.appcompat.app.AlertDialog.Builder(it, R.style.AlertDialog)
                    .setTitle(R.string.permission_required_title)
                    .setMessage(R.string.permission_storage_message)
                    .setNegativeButton(R.string.dialog_cancel) { _, _ ->
                        listener.onRemoveFailed(clipId)
                    }
                    .setPositiveButton(R.string.ok_text) { _, _ ->
                        deleteClipTask?.start()
                    }
                    .show()
            }
        }
    }

    /**
     * Always sets the controls to paused and visible, even when nothing was playing. The
     * controller is only paused when isPlaying was true, which is why restorePlayerState sets
     * isPlaying first.
     */
    private fun pausePlayback() {
        if (isPlaying) {
            isPlaying = false
            syvonexProcessor?.pause()
        }
        playerControlsViewModel?.setPlaybackState(PlaybackState.PAUSED)
        playerControlsViewModel?.setControlsVisible(true)
        editClipControls!!.setControlsVisibility(0, true)
    }

    /**
     * Used by actions that should pause without touching the controls when already paused.
     */
    private fun pauseIfPlaying() {
        if (isPlaying) {
            pausePlayback()
        }
    }

    /**
     * Three cases. A stopped controller restarts through startPlaying, a playing one pauses, and a
     * paused one resumes and restarts the progress ticks.
     */
    private fun playPause() {
        if (isStopped) {
            Log.d("DortaTiaDialogFragment", "startPlaying. playPause. isStopped")
            startPlaying()
        } else if (isPlaying) {
            pausePlayback()
        } else {
            resumePlayback()
            playerControlsViewModel!!.setPlaybackState(PlaybackState.PLAYING)
            startProgressUpdates()
        }
    }

    /**
     * Starts and then pauses at once, leaving the controller running but paused with controls
     * visible. Called when the surface appears and from onStart.
     */
    private fun preparePlayback() {
        startPlaying()
        if (isPlaying) {
            pausePlayback()
        }
    }

    private fun setupShareTooltip(controls: DortaTiaControls) {
        // The old hint is removed first, so repeated onPlay calls leave one hint registered.
        tooltipManager.removeWalkthrough("ShareCondition")
        val tooltip = ShareHintFactory.createShareHint(controls)
        val conditions = tooltip.walkthroughCondition
        // The hint is gated on three named conditions from the registry, each of which must exist
        // because of !!; tapping its target counts as a share-button click.
        conditions.addCondition(walkthroughConditions.getCondition("FullscreenCondition")!!)
        conditions.addCondition(walkthroughConditions.getCondition("ShareButtonVisibleCondition")!!)
        conditions.addCondition(walkthroughConditions.getCondition("ShareButtonClickedCondition")!!)
        tooltip.onTargetClickListener = {
            (walkthroughConditions.getCondition("ShareButtonClickedCondition") as ShareButtonClickedCondition?)!!.increment()
        }
        tooltipManager.addWalkthrough(tooltip)
    }

    private fun setFullscreenDelayed(enabled: Boolean) {
        // Posted on the controls view to run 500 ms later. If editClipControls is already null,
        // nothing is posted.
        editClipControls?.postDelayed({
            fullscreenHelper.setImmersive(enabled)
        }, 500L)
    }

    private fun restorePlayerState() {
        if (playerState != null) {
            Log.d("DortaTiaDialogFragment", "restorePlayerState: " + playerState!!)
            Log.d(
                "DortaTiaDialogFragment",
                "restorePlayerState: needProgressRestore: " + playerState!!.needProgressRestore
            )
            // A seek that fails leaves needProgressRestore true, so a later call retries; a
            // successful seek clears it.
            if (playerState!!.needProgressRestore) {
                if (syvonexProcessor != null) {
                    val seeked = syvonexProcessor!!.jumpToTimestamp(playerState!!.currentPosition)
                    Log.d("DortaTiaDialogFragment", "restorePlayerState: time:" + playerState!!.currentPosition)
                    playerState!!.needProgressRestore = !seeked
                }
            }
            // isPlaying is forced true so pausePlayback actually pauses the controller, not just
            // the controls.
            if (playerState!!.isPaused) {
                isPlaying = true
                pausePlayback()
            } else if (playerState!!.isPlaying) {
                resumePlayback()
            }
        }
    }

    /**
     * A stopped controller restarts with startTimestampSync and a paused one with resume. Either
     * way the fragment flags playing and hides the controls. Without a controller nothing changes.
     */
    private fun resumePlayback() {
        val processor = syvonexProcessor
        if (processor != null) {
            if (isStopped) {
                Log.d("DortaTiaDialogFragment", "resume")
                syvonexProcessor!!.startTimestampSync()
            } else {
                processor.resume()
            }
            isPlaying = true
            isStopped = false
            playerControlsViewModel!!.setPlaybackState(PlaybackState.PLAYING)
            playerControlsViewModel!!.setControlsVisible(false)
            editClipControls!!.setControlsVisibility(4, true)
        }
    }

    private fun saveClipName(clipName: String) {
        // Only a changed name is sent. The presenter gets a copy carrying the new name, so
        // personalClip keeps the old one; an existing presenter is reused rather than rebuilt.
        if (personalClip.name != clipName) {
            val updatedClip = PersonalClip(personalClip)
            updatedClip.name = clipName
            val realmProvider = EditClipRealmProviderFactory()
            renameClipTask = renameClipTask ?: RenameClipPresenter(
                updatedClip,
                realmProvider,
                commonFactory.schedulersFactory,
                cutClipService,
                renameClipListener,
                exceptionProcessor,
                commonFactory.timeoutHelper
            )
            renameClipTask!!.start()
        } else {
            Log.e("DortaTiaDialogFragment", "Nothing to save. ClipName doesn't changed")
        }
    }

    private fun startPlaying() {
        // Nothing can play before a surface exists; onSurfaceTextureAvailable calls this again
        // once it does.
        if (!isSurfaceAvailable) {
            Log.w("DortaTiaDialogFragment", "Surface is not yet available. Exiting...")
            return
        }
        // A stopped controller is replaced rather than restarted here; the layout is then fitted
        // to the current orientation.
        if (syvonexProcessor == null || isStopped) {
            createProcessor()
        }
        activity?.let { applyOrientation(it) }
        playerControlsViewModel!!.setPlaybackState(PlaybackState.PLAYING)
        Log.d("DortaTiaDialogFragment", "startPlaying. start processor.")
        if (syvonexProcessor != null) {
            syvonexProcessor!!.startTimestampSync()
            // When the saved state was playing, it tries to seek back. A failed seek to a real
            // position (not -1) is flagged, so restorePlayerState in onPlay retries it.
            if (playerState != null) {
                if (playerState!!.isPlaying) {
                    if (!syvonexProcessor!!.jumpToTimestamp(playerState!!.currentPosition)) {
                        if (playerState!!.currentPosition != -1L) {
                            playerState!!.needProgressRestore = true
                        }
                    }
                }
            }
            isPlaying = true
            isStopped = false
            playerControlsViewModel?.setPlayMode(syvonexProcessor!!.mode)
            return
        }
        // Reached only when no controller could be built. It logs, marks playback stopped, shows
        // an error toast and finishes the host activity.
        Log.e("DortaTiaDialogFragment", "Can't start syvonexProcessor. syvonexProcessor == null")
        exceptionLogger.logToCrashlytics(
            IllegalStateException("Can't start syvonexProcessor. syvonexProcessor == null$personalClip")
        )
        stopPlayback(PlayerEndState.ERROR)
        val fragmentActivity: Activity? = activity
        toastProvider.cancel()
        toastProvider.makeToast(R.string.error_create_player, 1, 1, 0.18f).show()
        fragmentActivity?.finish()
    }

    private fun startProgressUpdates() {
        // Removes any earlier runnable, so only one tick loop runs.
        progressRunnable?.let { handler.removeCallbacks(it) }
        // Each tick shows the position while attached and reschedules itself after 1000 ms only
        // while isPlaying, so a pause ends the loop at its next tick.
        val runnable = Runnable {
            val processor = syvonexProcessor
            if (processor != null) {
                val position = processor.currentPosition
                if (isAdded) {
                    updateProgress(position)
                }
                if (isPlaying) {
                    handler.postDelayed(progressRunnable!!, 1000L)
                }
            }
        }
        progressRunnable = runnable
        handler.post(runnable)
    }

    private fun stopPlayback(reason: PlayerEndState) {
        // The controller is stopped unless the reason is FINISHED, where the controller is kept so
        // the end-of-clip handler can rewind it. Ticks are removed and the controls hide.
        if (!isStopped) {
            if (syvonexProcessor != null && PlayerEndState.FINISHED != reason) {
                syvonexProcessor!!.stop()
            }
            progressRunnable?.let { handler.removeCallbacks(it) }
            editClipControls?.onControlsHidden()
        }
        // Flags and the progress text are reset even when already stopped. Only CLOSED resets the
        // play button state, and the method ends with a 100 ms sleep on the calling thread.
        isStopped = true
        isPlaying = false
        if (editClipControls != null) {
            editClipControls?.setViewText(DortaTiaControls.ViewType.EXECUTION_PROGRESS, 0.toString())
            updateProgress(0)
        }
        if (reason == PlayerEndState.CLOSED) {
            playerControlsViewModel?.setPlaybackState(PlaybackState.UNDEFINED)
        }
        try {
            Thread.sleep(100L)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    // Plays a short fragment and pauses again so the current frame is rendered
    private fun showCurrentFrame() {
        // Seeks 60 ms back (clamped at 0), plays, and pauses again about 60 ms later. At 5000 ms
        // it seeks to 4940; at 30 ms it seeks to 0. From a stopped state it instead resumes
        // through resumePlayback, if a surface exists.
        if (!isPlaying) {
            if (!isStopped) {
                syvonexProcessor?.let {
                    it.jumpToTimestamp(Math.max(it.currentPosition - 60L, 0L))
                    isPlaying = true
                    it.resume()
                    playerControlsViewModel!!.setControlsVisible(false)
                    playerState?.playbackState = PlaybackState.PLAYING
                }
            } else if (isSurfaceAvailable) {
                resumePlayback()
            }
            editClipControls?.postDelayed({
                if (isPlaying) {
                    pausePlayback()
                }
            }, 60L)
        }
    }

    // Performs a back press that was requested before the player became ready
    private fun consumePendingBack(): Boolean {
        // Called from onPlay and onError, and from then on back is always allowed. Returns true
        // only when it replayed a held press, so onPlay can skip the rest of its setup.
        isBackAllowed = true
        if (isBackPending) {
            dialog?.onBackPressed()
            isBackPending = false
            return true
        }
        return false
    }

    private fun updateProgress(position: Int) {
        val duration = clipDuration
        // With a known duration it shows time remaining: a duration of 30000 at position 12500
        // leaves 17500 ms, shown as 00:17. Otherwise the elapsed position is shown.
        if (duration > 0L) {
            val timeRemains = duration - position
            editClipControls?.setViewText(
                DortaTiaControls.ViewType.EXECUTION_PROGRESS,
                DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(timeRemains))
            )
        } else {
            val timeText = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(position.toLong()))
            editClipControls?.setViewText(DortaTiaControls.ViewType.EXECUTION_PROGRESS, timeText)
        }
    }

    private fun closeDialog() {
        val fragmentActivity = activity
        // In landscape the keyboard is hidden from the player fragment's root when one exists;
        // otherwise it is hidden from the activity.
        val fragment = findPlayerFragment()
        if (fragment != null && AppUtils.isLandscape(resources)) {
            AppUtils.hideKeyboard(fragment.root)
        } else if (fragmentActivity != null) {
            AppUtils.hideKeyboard(fragmentActivity)
        }
        val orientation = resources.configuration.orientation
        // When the current orientation differs from the saved one, an orientation change is
        // requested and immersive mode is set for the saved orientation. Otherwise immersive
        // follows the current orientation, on in landscape and off elsewhere.
        if (orientation != savedOrientation) {
            if (savedOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                fullscreenHelper.setOrientation(1)
                setFullscreenDelayed(false)
            } else {
                fullscreenHelper.setOrientation(0)
                setFullscreenDelayed(true)
            }
        } else if (AppUtils.isLandscape(resources)) {
            setFullscreenDelayed(true)
        } else {
            setFullscreenDelayed(false)
        }
        dismiss()
    }

    private fun createProcessor() {
        // Stops any existing controller first, then builds a new one that uses HD only.
        syvonexProcessor?.stop()
        val application = SyvonexApplication.getInstance()
        val builder = SyvonexPlayerController.Builder(application)
        val mode = StreamType.HD
        try {
            urlSelector.handle(personalClip)
            // The HD source is added only when the clip offers it. Analytics is disabled on this
            // controller.
            if (urlSelector.accepts(mode)) {
                builder.addMode(mode, MediaSource.toUri(urlSelector.createItem(mode)))
            }
            val processor = builder
                .setPlayer(editClipControls!!.findViewById<SyvonexPlayer>(ResourceIds.player))
                .setMode(mode)
                .setListener(playerListener)
                .setOption("VerboseLogAnalytics", true)
                .setOption("DisableAnalytics", true)
                .build()
            syvonexProcessor = processor
            // Taps on the controller pause only while playing.
            syvonexProcessor!!.setOnClickListener {
                if (isPlaying) {
                    playPause()
                }
            }
        } catch (e: Exception) {
            Log.i(
                "DortaTiaDialogFragment",
                "createProcessor failed. Event: " + personalClip.uniqueId + ". Name: " + personalClip.name
            )
            SyvonexApplication.getInstance().memoryMonitor.evictAll()
            exceptionLogger.logToCrashlytics(IllegalStateException("createProcessor failed. Event: $personalClip", e))
            toastProvider.setGravity(R.string.error_create_player, 1, 0)
        }
    }

    private fun createPhoneCallListener(): PhoneCallListener {
        // An incoming call pauses playback and records whether it was playing. The end of the
        // call, or a missed call, resumes only in that case and only if still paused.
        return object : PhoneCallListener() {
            override fun onIncomingCallEnded(number: String, start: Date, end: Date) {
                Log.d("DortaTiaDialogFragment", "onIncomingCallEnded: Number" + number + "Date:" + start)
                if (!isPlaying && wasPlayingBeforeCall) {
                    playPause()
                }
            }

            override fun onIncomingCallStarted(number: String, start: Date) {
                Log.d("DortaTiaDialogFragment", "onIncomingCallStarted: Number" + number + "Date:" + start)
                wasPlayingBeforeCall = isPlaying
                if (isPlaying) {
                    playPause()
                }
            }

            override fun onMissedCall(number: String, start: Date) {
                Log.d("DortaTiaDialogFragment", "onMissedCall: Number" + number + "Date:" + start)
                if (!isPlaying && wasPlayingBeforeCall) {
                    playPause()
                }
            }
        }
    }

    private fun findPlayerFragment(): PlayerFragment? {
        // Returns the activity's fragment registered under PlayerFragment.LOG_TAG when it is a
        // PlayerFragment; returns null without an activity.
        val manager = activity?.supportFragmentManager
        val byActivityTag = manager?.findFragmentByTag(PlayerFragment.LOG_TAG)
        if (byActivityTag != null && byActivityTag is PlayerFragment) {
            return byActivityTag
        }
        val byFragmentTag = manager?.findFragmentByTag(PlayerFragment.LOG_TAG)
        return if (byFragmentTag != null && byFragmentTag is PlayerFragment) byFragmentTag else null
    }

    private fun handleMissingClip() {
        Log.e("DortaTiaDialogFragment", " Arguments == null; Cant show alertDialog")
        val exception = IllegalStateException("Can't perform saving. PersonalClip == null")
        // Debug builds throw. Other builds show an error toast, log to Crashlytics and close the
        // dialog.
        if (AppUtils.isDebugBuildType(SyvonexApplication.getInstance().buildType)) {
            throw exception
        }
        toastProvider.setGravityOffset(R.string.application_error, 1, 1, 0.18f)
        exceptionLogger.logToCrashlytics(exception)
        closeDialog()
    }

    private fun applyOrientation(activity: Activity) {
        val actionBar = activity.actionBar
        val orientation = activity.resources.configuration.orientation
        // An orientation value of 1 is taken as portrait; anything else takes the landscape path.
        val isPortrait = orientation == 1
        fullscreenHelper.onOrientationChanged(orientation)
        val params = LayoutParamsFactory.linearParamsForOrientation(activity, activity.resources.configuration)
        // The player wrapper is resized to the layout params for the current configuration before
        // the mode switches.
        editClipControls!!.findViewById<LinearLayout>(ResourceIds.player_wrapper)!!.layoutParams.height = params.height
        editClipControls!!.findViewById<LinearLayout>(ResourceIds.player_wrapper)!!.layoutParams.width = params.width
        if (isPortrait) {
            applyPortraitMode(activity)
            actionBar?.show()
        } else {
            applyLandscapeMode(activity)
            actionBar?.hide()
        }
        // A frame is redrawn so the resized surface is not left empty.
        showCurrentFrame()
    }

    private fun setupPlayer() {
        val controls = editClipControls!!
        // Registers this fragment for surface events, so the controller is normally built only
        // once the texture exists.
        controls.findViewById<SyvonexPlayer>(ResourceIds.player)!!.setSurfaceTextureListener(this)
        // Tapping the player only toggles controls and pauses while playing.
        controls.findViewById<SyvonexPlayer>(ResourceIds.player)!!.setOnClickListener {
            Log.d("DortaTiaDialogFragment", "onClick")
            if (isPlaying) {
                editClipControls?.toggleControls()
                playPause()
            }
        }
        // The name field is filled from the clip only when empty, so text restored into the field
        // is kept.
        if (ValidationUtils.isEmpty(controls.findViewById<CustomEditText>(ResourceIds.name_input)!!.text.toString())) {
            controls.setViewText(DortaTiaControls.ViewType.EVENT_NAME, personalClip.name)
        }
        playerControlsViewModel!!.setReady(true)
        isWhatsAppInstalled = ShareUtils.isWhatsAppInstalled(context)
    }

    private fun attachFullscreenHelper() {
        val fragmentActivity = activity
        // In an EventActivity the helper works on the player fragment's root. A missing fragment
        // throws in debug builds and is only logged otherwise.
        if (fragmentActivity is EventActivity) {
            val fragment = findPlayerFragment()
            if (fragment != null) {
                fullscreenHelper.attach(fragmentActivity, fragment.root)
            } else {
                val exception = IllegalStateException("Can't find PlayerFragment by tag in EventActivity")
                if (AppUtils.isDebugBuildType(SyvonexApplication.getInstance().buildType)) {
                    throw exception
                }
                exceptionLogger.logToCrashlytics(exception)
            }
        } else {
            // Outside EventActivity the helper attaches to editClipControls.
            fullscreenHelper.attach(fragmentActivity, editClipControls)
        }
    }

    private fun applyLandscapeMode(context: Context) {
        // Landscape allows switching among the stream types the clip offers; applyPortraitMode
        // pins HD.
        syvonexProcessor?.let {
            it.setModeEnabled(StreamType.PANORAMIC, urlSelector.accepts(StreamType.PANORAMIC))
            it.setModeEnabled(StreamType.HIGHLIGHT, urlSelector.accepts(StreamType.HIGHLIGHT))
            it.setModeEnabled(StreamType.HD, urlSelector.accepts(StreamType.HD))
        }
        editClipControls?.configureToolbar(context)
        isLandscapeMode = true
        playerControlsViewModel?.setFullscreen(true)
    }

    private fun applyPortraitMode(context: Context) {
        val mode = StreamType.HD
        syvonexProcessor?.switchModeTo(mode)
        editClipControls?.configureToolbar(context)
        isLandscapeMode = false
        playerControlsViewModel?.setFullscreen(false)
    }

    private fun trackShareClick(shareAction: ShareAction) {
        // Sends the per-target selected event and a generic ShareClipButton event with clip type,
        // name, action and id, plus stream type when the clip has a stream name. Both are tagged
        // with the MY_CLIPS screen.
        val event: BaseMixpanelEvent = when (shareAction) {
            ShareAction.FACEBOOK -> ClipShareFacebookSelectedEvent(personalClip, Screen.MY_CLIPS)
            ShareAction.LINK -> ClipShareLinkSelectedEvent(personalClip, Screen.MY_CLIPS)
            ShareAction.WHATSAPP -> ClipShareWhatsAppSelectedEvent(personalClip, Screen.MY_CLIPS)
        }
        event.sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
        val properties = EventBuilder(exceptionLogger)
            .withProperty("ClipType", Analytics.toEventType(personalClip.eventLabel))
            .withProperty("ClipName", personalClip.name)
            .withProperty("ShareAction", shareAction)
            .withProperty("ContentId", personalClip.clipId)
        if (personalClip.streamName != null) {
            properties.withProperty("StreamType", analytics.StreamType.parse(personalClip.streamName))
        }
        mixpanel.track("ShareClipButton", properties.build())
    }

    private fun showShareMenu(view: View, personalClip: PersonalClip) {
        // Only one menu is held at a time; the previous one is dismissed.
        shareMenu?.dismiss()
        val menu = ClipPopupMenu(context, personalClip, view)
        shareMenu = menu
        // Remote clips offer link sharing, plus WhatsApp when installed and Facebook when enabled;
        // hidden items are set invisible. Each item sets sharingFlow and starts a fresh link
        // request.
        if (personalClip.eventLabel.isRemote) {
            if (isWhatsAppInstalled == true) {
                menu.setOnShareWhatsAppListener {
                    if (clickThrottler.isClickAllowed()) {
                        sharingFlow = 11
                        shareLinkPresenter?.destroy()
                        shareLinkPresenter = SharedClipLinkPresenter.create(shareLinkListener, commonFactory, personalClip)
                        shareLinkPresenter!!.start()
                        trackShareClick(ShareAction.WHATSAPP)
                    }
                }
            } else {
                menu.setItemVisible(11, false)
            }
            menu.setOnShareLinkListener {
                if (clickThrottler.isClickAllowed()) {
                    sharingFlow = 12
                    shareLinkPresenter?.destroy()
                    shareLinkPresenter = SharedClipLinkPresenter.create(shareLinkListener, commonFactory, personalClip)
                    shareLinkPresenter!!.start()
                    trackShareClick(ShareAction.LINK)
                }
            }
            if (featureConfig.isFacebookEnabled()) {
                menu.setOnShareFacebookListener {
                    if (clickThrottler.isClickAllowed()) {
                        sharingFlow = 10
                        shareLinkPresenter?.destroy()
                        shareLinkPresenter = SharedClipLinkPresenter.create(shareLinkListener, commonFactory, personalClip)
                        shareLinkPresenter!!.start()
                        trackShareClick(ShareAction.FACEBOOK)
                    }
                }
            } else {
                menu.setItemVisible(10, false)
            }
        } else {
            // Non-remote clips only offer sharing the HD video file.
            menu.setOnDownloadHdListener {
                if (clickThrottler.isClickAllowed()) {
                    ShareUtils().shareVideoFile(activity as Activity, personalClip.hdUrl)
                }
            }
        }
        // Showing is delayed 150 ms on the anchor view.
        view.postDelayed({ menu.show() }, 150L)
    }

    override fun showError(error: String) {
        toastProvider.showTextOffset(error, 1, 0, 0.18f)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back is intercepted. It is held while not allowed, ignored once detached, and otherwise
        // handled like the back control with no view, which keeps the stored name.
        return object : Dialog(requireActivity(), R.style.SaveAlleTorDialog) {
            override fun onBackPressed() {
                Log.d("DortaTiaDialogFragment", "onBackPressed: " + this@EditClipDialogFragment.isDetached)
                if (!isBackAllowed) {
                    Log.d("DortaTiaDialogFragment", "onBackPressed: Can't exit.")
                    isBackPending = true
                    return
                }
                if (this@EditClipDialogFragment.isDetached) {
                    return
                }
                interactionListener.onItemClick(null, DortaTiaControls.ViewType.BACK_BUTTON)
            }
        }
    }

    /**
     * When this has not been called, a changed name is saved by the fragment itself.
     */
    fun setFinalCutClipView(finalCutClipView: FinalCutClipView) {
        this.finalCutClipView = finalCutClipView
    }

    override fun onDismissed() {
        // Called when the keyboard is dismissed. The name input shows again and the close-edit
        // logic runs, which can resume deferred playback or restore the name.
        editClipControls?.showNameInput()
        interactionListener.onItemClick(null, DortaTiaControls.ViewType.CLOSE_EDIT_SCREEN)
        editClipControls?.findViewById<CustomEditText>(ResourceIds.name_input)?.clearFocus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards results to Facebook before the default handling.
        if (callbackManager != null) {
            callbackManager!!.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onControlsAnimationStart(finalVisibility: Int) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored bundle always carries both keys, because onSaveInstanceState writes them.
        if (savedInstanceState != null) {
            playerState = savedInstanceState.getParcelable("bundle_player_state")
            savedOrientation = savedInstanceState.getInt("bundle_configuration")
        }
        if (activity != null) {
            attachFullscreenHelper()
        }
        // First creation records the current orientation as the one to return to.
        if (savedOrientation == null) {
            savedOrientation = resources.configuration.orientation
        }
        val bundle = arguments
        if (bundle != null) {
            val parcelable = bundle.getParcelable<PersonalClip>("extra_event")
            // A missing argument or clip goes through handleMissingClip.
            if (parcelable == null) {
                handleMissingClip()
            } else {
                personalClip = parcelable
            }
        } else {
            handleMissingClip()
        }
        // Club info is requested with the CLUB_INFO_SIGNAL_ERROR target; the reply fills
        // clubProperties.
        clubInfoPresenter = ClubInfoPresenter(this, commonFactory)
        clubInfoPresenter!!.loadClubInfo(
            personalClip.clubId,
            ClubTarget(ClubTarget.ClubTargetType.CLUB_INFO_SIGNAL_ERROR)
        )
        // The URL selector and originName must be set before playback or rename can use them.
        urlSelector = EventMediaSource(personalClip)
        originName = personalClip.name
        val durationSeconds =
            TimeUnit.MILLISECONDS.toSeconds(personalClip.endOffset - personalClip.startOffset).toInt()
        EditClipScreenPresentedEvent(
                durationSeconds,
                Analytics.toEventType(personalClip.eventLabel)!!.typeName,
                personalClip.clipId
            ).sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
    }

    override fun showClubInfoForPurpose(clubEntity: ClubEntity?, options: ClubTarget) {
        // Only replies for this target are used. A missing club or attributes still records
        // ClubName as "Undefined".
        if (options.type == ClubTarget.ClubTargetType.CLUB_INFO_SIGNAL_ERROR) {
            club = clubEntity
            clubProperties = if (clubEntity?.attributes != null) {
                EventBuilder(exceptionLogger, clubProperties)
                    .withProperty("ClubName", clubEntity.attributes!!.name)
                    .build()
            } else {
                EventBuilder(exceptionLogger, clubProperties)
                    .withProperty("ClubName", "Undefined")
                    .build()
            }
        }
    }

    fun toggleOrientation() {
        // Throttled by the current time. From portrait it also runs onDismissed, so the rename
        // editor closes before the switch.
        if (clickThrottler.isClickAllowed(System.currentTimeMillis())) {
            if (AppUtils.isPortrait(resources)) {
                fullscreenHelper.setOrientation(0)
                onDismissed()
            } else {
                fullscreenHelper.setOrientation(1)
            }
        }
    }

    override fun onShown(size: Int) {
        // While the keyboard is shown, playback pauses and renaming starts with the reported size.
        pauseIfPlaying()
        editClipControls?.startRename(size)
    }

    fun getClipName(): String {
        // Reads whatever is currently typed, not the saved name.
        return editClipControls?.findViewById<CustomEditText>(ResourceIds.name_input)?.text.toString()
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentActivity = activity
        val view: View?
        if (fragmentActivity != null) {
            view = inflater.inflate(R.layout.edit_clip_dialog_fragment, container, false)
            editClipControls = view.findViewById<DortaTiaControls>(R.id.root_constraint_layout)
            softKeyBoardTracker = SoftKeyboardWatcher(fragmentActivity, editClipControls, this)
            softKeyBoardTracker.trackView(editClipControls!!.findViewById<CustomEditText>(ResourceIds.name_input))
            // Facebook callbacks are prepared only when the feature is on, matching the share-menu
            // item.
            if (featureConfig.isFacebookEnabled()) {
                callbackManager = CallbackManager.Factory.create()
            }
            editClipControls!!.findViewById<LinearLayout>(ResourceIds.player_wrapper)!!.layoutParams =
                LayoutParamsFactory.linearParamsForOrientation(fragmentActivity, fragmentActivity.resources.configuration)
        } else {
            exceptionLogger.logToCrashlytics(IllegalStateException("Can't create view DialogFragment; activity == null"))
            closeDialog()
            view = null
        }
        // Reuses the restored state or makes a new one, then binds the controls, view model and
        // listeners before setupPlayer needs them.
        editClipControls?.let { controls ->
            val state = playerState ?: EditClipPlayerState(controls)
            // A restored state was not registered with these controls by its constructor.
            controls.playerState = state
            playerState = state
            val viewModel = EditClipControlsBinder(controls, state, walkthroughConditions)
            playerControlsViewModel = viewModel
            controls.playerControlsViewModel = viewModel
            controls.interactionListener = interactionListener
            controls.playerControlsStateListener = this
        }
        setupPlayer()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (editClipControls != null) {
            // The controls are released, the controller stopped and alerts and share requests
            // closed; a new view starts with a null controller, so its surface builds a fresh one.
            editClipControls!!.release()
            editClipControls = null
        }
        syvonexProcessor?.let {
            it.stop()
            syvonexProcessor = null
        }
        if (alertDialog != null) {
            if (alertDialog!!.isShowing) {
                alertDialog!!.dismiss()
            }
        }
        alertDialog = null
        shareLinkPresenter?.destroy()
        shareLinkPresenter = null
        softKeyBoardTracker.release()
    }

    override fun onControlsAnimationEnd(finalVisibility: Int) {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-lays out the player and redraws a frame on rotation.
        activity?.let { applyOrientation(it) }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        Log.d("DortaTiaDialogFragment", "onSurfaceTextureAvailable$surface")
        // A controller is created if none exists and then given the surface and its size.
        if (syvonexProcessor == null) {
            createProcessor()
        }
        if (syvonexProcessor != null) {
            syvonexProcessor!!.setTexture(surface)
            syvonexProcessor!!.setSurfaceSize(width, height)
        }
        // The surface is marked available before preparePlayback, because startPlaying refuses to
        // run without it.
        isSurfaceAvailable = true
        Log.d("DortaTiaDialogFragment", "startPlaying. onSurfaceTextureAvailable")
        preparePlayback()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        Log.d("DortaTiaDialogFragment", "onSurfaceTextureDestroyed. Start..")
        isSurfaceAvailable = false
        // The position is saved before stopping with CLOSED, so onStart can seek back to it.
        syvonexProcessor?.let { lastPosition = it.currentPosition }
        isFragmentStopped = true
        stopPlayback(PlayerEndState.CLOSED)
        Log.d("DortaTiaDialogFragment", "onSurfaceTextureDestroyed. Finished")
        return true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        Log.d("DortaTiaDialogFragment", "onSurfaceTextureSizeChanged: Width=$width. Height=$height")
        // Acts only with a live controller and an activity that is not finishing; the new surface
        // and size are passed on first.
        if (syvonexProcessor != null && activity != null && !requireActivity().isFinishing) {
            syvonexProcessor!!.setTexture(surface)
            syvonexProcessor!!.setSurfaceSize(width, height)
            val state = playerState
            if (state != null) {
                // When neither playing nor paused, nothing is restored.
                if (!isPlaying && !state.isPaused) {
                    return
                }
                if (!isFragmentStopped) {
                    // While started, it seeks to lastPosition unless a restore is already pending.
                    // A failed seek stores that position and flags a retry.
                    if (lastPosition != -1 && !state.needProgressRestore) {
                        if (!syvonexProcessor!!.jumpToTimestamp(lastPosition.toLong())) {
                            state.currentPosition = lastPosition.toLong()
                            state.needProgressRestore = true
                        } else {
                            state.needProgressRestore = false
                        }
                        return
                    }
                    // Without a usable lastPosition, any known saved position is flagged for
                    // restore.
                    if (state.currentPosition != -1L) {
                        state.needProgressRestore = true
                    }
                }
            }
        }
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    override fun showClubInfo(information: ClubEntity) {
        club = information
    }

    override fun onPause() {
        super.onPause()
        // Playback pauses whenever the fragment pauses.
        if (isPlaying) {
            playPause()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets the permission helper consume its own request code; the result is only logged.
        if (permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            Log.d("DortaTiaDialogFragment", "onRequestPermissionsResult:  Permissions is handled.")
        }
    }

    override fun onResume() {
        super.onResume()
        // Immersive mode is turned off while the dialog is in front.
        fullscreenHelper.setImmersive(false)
        editClipControls!!.refreshControlsVisibility()
    }

    override fun onShowRequested() {
        editClipControls?.let {
            // The name input margin is 70% of the controls' height: a height of 1000 px gives 700.
            it.setNameInputMargin((it.height * 0.7).toInt())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("bundle_player_state", playerState)
        // Falls back to the current orientation when none was recorded.
        outState.putInt("bundle_configuration", savedOrientation ?: resources.configuration.orientation)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        phoneCallListener = createPhoneCallListener()
        isFragmentStopped = false
        // Only when returning with a surface and a controller: prepare, seek to lastPosition when
        // one was captured, and restore.
        if (isSurfaceAvailable && syvonexProcessor != null) {
            if (editClipControls!!.findViewById<SyvonexPlayer>(ResourceIds.player) != null) {
                // The paused flag is read before preparePlayback and written back afterwards, so
                // restorePlayerState sees the state the user left.
                val wasPaused = playerState!!.isPaused
                preparePlayback()
                if (lastPosition != -1) {
                    syvonexProcessor?.jumpToTimestamp(lastPosition.toLong())
                }
                if (wasPaused) {
                    playerState!!.playbackState = PlaybackState.PAUSED
                }
                restorePlayerState()
            }
        }
        fullscreenHelper.onOrientationChanged(requireActivity().resources.configuration.orientation)
    }

    override fun onStop() {
        Log.d("DortaTiaDialogFragment", "onStop")
        isFragmentStopped = true
        // The position is captured only while a surface exists, and playback is paused before the
        // fragment stops.
        if (isSurfaceAvailable) {
            syvonexProcessor?.let { lastPosition = it.currentPosition }
            if (isPlaying) {
                pausePlayback()
            }
        }
        if (activity != null && phoneCallListener != null) {
            phoneCallListener = null
        }
        super.onStop()
    }

    companion object {
        /**
         * Packs the clip under "extra_event", the key onCreate reads.
         */
        fun newInstance(personalClip: PersonalClip): EditClipDialogFragment {
            return EditClipDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("extra_event", personalClip)
                }
            }
        }
    }
}
