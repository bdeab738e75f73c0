/*
 * Shows a paged list of personal clips and highlights, and runs per-clip actions from two popup
 * menus: open, share by link, WhatsApp or Facebook, HD share, download, delete download, delete,
 * rename and publish. ClipsPresenter loads the list and calls showClips, while ClipCountPresenter
 * reports a count that, together with the index argument, sets the adapter's start-now flag. Each
 * action builds its own presenter, and the listener objects route results back into refreshClip.
 * refreshClip lowers a per-clip busy counter in clipCounts, redraws that row and restarts the list
 * presenter. Share handlers store the chosen flow in sharingFlow before a link presenter starts,
 * and shareListener branches on it when the link arrives; onDestroyView tears down presenters,
 * dialogs and the EventBus registration made in onCreateView.
 */
package app.clips

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.syvonex.player.R
import com.syvonex.player.core.api.model.share.ShareLinkEntity
import com.syvonex.player.core.presentation.model.Club
import com.syvonex.player.core.presentation.model.CutClipStatus
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.User
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.event.EventActivity
import com.syvonex.player.ui.feed.BaseFeedListFragment
import com.syvonex.player.ui.feed.clip.ClipsAdapter
import com.syvonex.player.ui.highlight.clip.HighlightActivity

import actions.ConfirmationListener
import actions.DeleteDownloadPresenter
import app.alletor.RemoveClipPresenter
import actions.RenameClipPresenter
import actions.RenameListener
import analytics.StreamType as AnalyticsStreamType
import analytics.EventBuilder
import analytics.Screen
import analytics.ShareAction
import api.CutClipsApi
import api.EventService
import app.clip.event.ClipUpdatedEvent
import app.event.gson.EventGsonProvider
import app.realm.RealmDbHelper
import deeplink2.SharedClipLinkPresenter
import deeplink2.SharedClipLinkView
import app.download3.ClipDownloader
import app.download3.PersonalClipListener
import app.download2.AndroidDownloader
import app.download2.EventViewCallback
import clip.events.ClipDefaultSharingDialogPresentedEvent
import clip.events.ClipDeleteConfirmedEvent
import clip.events.ClipDeleteDownloadConfirmedEvent
import clip.events.ClipDeleteDownloadSelectedEvent
import clip.events.ClipDeleteSelectedEvent
import clip.events.ClipDownloadSelectedEvent
import clip.events.ClipRenameConfirmedEvent
import clip.events.ClipRenameSelectedEvent
import clip.events.ClipShareFacebookCanceledEvent
import clip.events.ClipShareFacebookCompletedEvent
import clip.events.ClipShareFacebookFailedEvent
import clip.events.ClipShareFacebookSelectedEvent
import clip.events.ClipShareLinkSelectedEvent
import clip.events.ClipShareWhatsAppSelectedEvent
import clip.events.MyClipsItemSelectedEvent
import app.setup.DefaultAppConfig
import app.analytics.MixpanelEventHelper
import highlight.presenter.PublicationHighlightPresenter
import highlight.presenter.PublicationHighlightView
import highlight.analytics.HighlightFromClipsStartNowClicked
import app.events.presenter.EventMediaSource
import app.events.presenter.RemoteEventMediaSource
import menu.ClipPopupMenu
import app.ui.PagingScrollListener
import permissions.ActivityListener
import permissions.PermissionHelper
import app.prefs.ClipCountStorage
import app.clips.presentation.ClipCountPresenter
import app.clips.presentation.ClipCountView
import app.clips.presentation.ClipsPresenter
import app.clips.presentation.ClipsView
import inject.Provider2
import app.alletor.RemoveClipView
import app.events3.EventStore
import io.branch.referral.BranchError
import com.facebook.share.Sharer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.core.RealmProvider
import app.core.RealmRepositoryProvider
import app.model.ClipRecord
import app.events3.PersonalClipRepository
import sharing.ClipNameValidator
import app.sharing.FacebookShareHelper
import app.sharing.ShareUtils
import app.util.ClickThrottle

import java.util.LinkedList

/**
 * Passed as this to ClipsPresenter.create as its view, to PermissionHelper inside its lazy, and to
 * each ClipDownloader, so callbacks from all three land on this fragment's overrides below.
 */
class ClipsListFragment : BaseFeedListFragment(), ClipsView, ActivityListener,
    PersonalClipListener {
    companion object FragmentFactory {
        private const val TAG = "ClipsListFragment"
        private const val EXTRA_CLIP_ID = "extra_clip_id"
        private const val INDEX = "index"
        private const val NO_INDEX = -1
        private const val WHATSAPP_PACKAGE = "com.whatsapp"

        // values of sharingFlow
        private const val FACEBOOK_FLOW = 10
        private const val WHATSAPP_FLOW = 11
        private const val DEFAULT_SHARE_FLOW = 12

        // item ids of ClipPopupMenu
        private const val MENU_DELETE = 5
        private const val MENU_DOWNLOAD = 6
        private const val MENU_DELETE_DOWNLOAD = 7
        private const val MENU_RENAME = 8
        private const val MENU_SHARE_FACEBOOK = 10
        private const val MENU_SHARE_WHATSAPP = 11

        /**
         * The clip id is stored only when non-null, but the index is always stored. With the
         * default index, onCreateView reads back NO_INDEX (-1), so isIndexSelected stays false
         * whatever count later arrives.
         */
        fun newInstance(excludeClipId: String?, index: Int = NO_INDEX) = ClipsListFragment().apply {
            arguments = Bundle().apply {
                excludeClipId?.let { putString(EXTRA_CLIP_ID, it) }
                putInt(INDEX, index)
            }
        }
    }

    private lateinit var clipsPresenter: ClipsPresenter
    private lateinit var adapter: ClipsAdapter
    private var clipId: String? = null
    /**
     * Set only by clipCountView.showLabelCount. It is still 0 when the adapter is built in
     * onCreateView, so the adapter first receives false for the start-now flag.
     */
    private var clipCount: Int = 0
    /**
     * Null until onCreateView checks whether WhatsApp is installed. showItemMenu tests for true,
     * so both null and false hide the WhatsApp item.
     */
    private var remoteShareEnabled: Boolean? = null
    /**
     * Replaced on each accepted download request; the dialog in onClipOpened restarts whichever
     * instance is current at the moment OK is pressed.
     */
    private var downloadPresenter: ClipDownloader? = null
    private lateinit var getClipsCountPresenter: ClipCountPresenter
    /**
     * Written by each share handler before its link presenter starts and read by shareListener
     * when the link or its error comes back, so the most recent share choice decides what happens
     * with the link.
     */
    private var sharingFlow: Int? = null

    // for generating deep link
    private var deepLinkPresenter: SharedClipLinkPresenter? = null
    /**
     * Taken from the host context in onAttach and handed to the adapter in onCreateView.
     */
    private lateinit var downloadNotifier: EventViewCallback
    /**
     * Created in onCreateView only when the Facebook feature flag is on; otherwise it stays null
     * and onActivityResult skips it.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Assigned in onCreate. The rename and remove presenters and the lazily built publication
     * presenter read it, so none of them may be created before onCreate.
     */
    private lateinit var clipsRepositoryProvider: Provider2<PersonalClipRepository>

    // for Rename support
    private var renamePresenter: RenameClipPresenter? = null
    /**
     * Holds the last rename dialog shown so that onDestroyView can dismiss it.
     */
    private var renameDialog: RenameDialog? = null
    /**
     * Both menu builders dismiss the previous popup before creating a new one, so at most one is
     * tracked here and onDestroyView dismisses it.
     */
    private var clipMenu: ClipPopupMenu? = null

    // for Delete support
    private var deletePresenter: DeleteDownloadPresenter? = null
    /**
     * Built in onCreateView with EventGsonProvider.selectGson(false), unlike the service used by
     * the count and list presenters; the remove and rename presenters use this one.
     */
    private lateinit var cutClipService: CutClipsApi
    private var cutClipPresenter: RemoveClipPresenter? = null

    /**
     * The same instance is passed to ClipsAdapter, so showClips and onDownloadClipUpdated change
     * it in place instead of replacing it.
     */
    private val clips: ArrayList<PersonalClip> = arrayListOf()

    // number of running operations per clip id, shared with the adapter
    private val clipCounts: HashMap<String, Int> = hashMapOf()

    /**
     * Receives ClipCountPresenter results. A count refreshes the adapter's start-now flag and
     * redraws every row; the label list is ignored and the no-argument error is dropped.
     */
    private val clipCountView: ClipCountView = object : ClipCountView {
        override fun showError(error: String?) {
            // The !! makes a null message throw NullPointerException here instead of reaching the
            // toast.
            this@ClipsListFragment.showError(error!!)
        }

        override fun showLabelCount(labels: List<EventLabel>, count: Int) {
            // Stored before the adapter call because isIndexSelected reads clipCount. For example,
            // index 0 with count 3 gives true, and index 0 with count 0 gives false.
            clipCount = count
            adapter.setShowStartNow(isIndexSelected)
            adapter.notifyDataSetChanged()
        }

        override fun showError() {
            //do nothing
        }

        override fun onViewDetached() {
            this@ClipsListFragment.onViewDetached()
        }
    }

    /**
     * Resolved from commonFactory the first time analytics are sent, not when the fragment is
     * constructed.
     */
    private val mixpanel by lazy {
        commonFactory.mixpanel
    }

    /**
     * One throttle is shared by item taps, both menus and every share and HD action. A tap it
     * refuses does nothing, so quick repeated taps cannot start the same flow twice.
     */
    private val permissionGuard = ClickThrottle()

    /**
     * Listener for RenameClipPresenter. Both id callbacks go through refreshClip, and each call
     * lowers the busy counter that was raised when the rename was confirmed.
     */
    private val clipEventListener = object : RenameListener {
        override fun showError(error: String) {
            commonFactory.toastFacade.showText(error, 1, 1)
        }

        override fun onClipId(clipId: String) {
            refreshClip(clipId)
        }

        override fun onRenamed(updated: PersonalClip) {
            refreshClip(updated.clipId)
        }

        override fun onViewDetached() {
            // do nothing
        }
    }

    /**
     * Shared Realm repository provider, handed to the list, download and download-delete
     * presenters.
     */
    private val realmProvider = RealmRepositoryProvider(
        RealmDbHelper.realmConfig, "Realm"
    )

    /**
     * Wraps the system download manager from commonFactory; it is created on the first download or
     * download delete.
     */
    private val downloadManagerLazy = lazy {
        val manager = commonFactory.downloadManager
        AndroidDownloader(manager)
    }

    // for publishing highlights
    private val clipUpdatePresenterLazy = lazy {
        // The access token is read once, when the presenter is first built, and is not read again
        // on later publish calls.
        val service = commonFactory.serviceFactory
            .getRxServiceWithConverter(
                commonFactory.apiHelper,
                EventService::class.java,
                commonFactory.tokenStore.getAccessToken(),
                EventGsonProvider.getGson()
            )
        PublicationHighlightPresenter(
            presenterListener, service, commonFactory.schedulersFactory,
            commonFactory.timeoutHelper, clipsRepositoryProvider, commonFactory.exceptionProcessor
        )
    }

    /**
     * Both success callbacks redraw the clip's row and then restart ClipsPresenter so that the
     * list reflects the new publication state.
     */
    private val presenterListener = object : PublicationHighlightView {
        override fun showError(error: String?) {
            this@ClipsListFragment.showError(error)
        }

        override fun showPersonalHighlight(personalClip: PersonalClip) {
            notifyClipChanged(personalClip.clipId)
            clipsPresenter.start()
        }

        override fun showPublicationHighlight(personalClip: PersonalClip) {
            notifyClipChanged(personalClip.clipId)
            clipsPresenter.start()
        }

        override fun onViewDetached() {
            this@ClipsListFragment.onViewDetached()
        }
    }

    /**
     * Listener for DeleteDownloadPresenter. It reuses clipMenuListener for errors, for the
     * permission-denied toast on retry and for detach.
     */
    private val confirmListener = object : ConfirmationListener {
        override fun showDialog(message: String) {
            // Any dialog still showing is dismissed first, so only one is on screen and
            // progressDialog always refers to it.
            progressDialog?.takeIf { it.isShowing }?.dismiss()
            // When the fragment is detached, no dialog is shown. OK restarts the current
            // deletePresenter, and Cancel only closes the dialog.
            context?.let {
                progressDialog = AlertDialog.Builder(it, R.style.AlertDialog)
                    .setTitle(R.string.permission_required_title)
                    .setMessage(R.string.permission_storage_message)
                    .setNegativeButton(R.string.dialog_cancel) { _, _ -> }
                    .setPositiveButton(R.string.ok_text) { _, _ ->
                        deletePresenter!!.start()
                    }.show()
            }
        }

        override fun showError(error: String) {
            clipMenuListener.showError(error)
        }

        // Both id callbacks lower the busy counter through refreshClip, redraw the row and reload
        // the list.
        override fun onClipIdChanged(clipId: String) {
            refreshClip(clipId)
        }

        // A retry request is shown to the user as the permission-not-granted toast.
        override fun onRetry() {
            clipMenuListener.showPermissionDenied()
        }

        override fun onClipId2(clipId: String) {
            refreshClip(clipId)
        }

        override fun onViewDetached() {
            clipMenuListener.onViewDetached()
        }
    }

    private val schedulersLazy = lazy {
        commonFactory.schedulersFactory
    }

    private val permissionHelperLazy = lazy {
        PermissionHelper(context!!, this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)
    }

    private val featureFlags = DefaultAppConfig()

    /**
     * Listener for RemoveClipPresenter. Its error, denial and detach handling are also used by
     * confirmListener.
     */
    private val clipMenuListener = object : RemoveClipView {
        override fun showError(error: String) {
            commonFactory.toastFacade.showText(error, 1, 1)
        }

        override fun onRemoveFailed(clipId: String) {
            refreshClip(clipId)
        }

        override fun showPermissionDenied() {
            commonFactory.toastFacade.setGravity(R.string.permission_not_granted, 1, 1)
        }

        // Besides refreshing the row, it restarts the count presenter, because a removal changes
        // the count that feeds isIndexSelected and the start-now flag.
        override fun onRemoved(clipId: String) {
            refreshClip(clipId)
            getClipsCountPresenter.start()
        }

        // Cancel goes through onRemoveFailed and refreshClip, which lowers the busy counter that the
        // delete raised, so the row stops showing progress.
        override fun showPermissionRationale(clipId: String) {
            progressDialog?.takeIf { it.isShowing }?.dismiss()
            // Skipped when the fragment is detached. OK restarts the current cutClipPresenter
            // through a null-safe call, so nothing happens if none exists.
            context?.let {
                progressDialog = AlertDialog.Builder(it, R.style.AlertDialog)
                    .setTitle(R.string.permission_required_title)
                    .setMessage(R.string.permission_storage_message)
                    .setNegativeButton(R.string.dialog_cancel) { _, _ -> onRemoveFailed(clipId) }
                    .setPositiveButton(R.string.ok_text) { _, _ -> cutClipPresenter?.start() }
                    .show()
            }
        }

        override fun onViewDetached() {
            //do nothing
        }
    }

    /**
     * Adapter callbacks: a tap on the item opens the share and HD menu, a long press opens the
     * edit menu, selection opens the clip, and onClipsCleared starts the highlight flow.
     */
    private val clipItemListener = object : PersonalClipCallback {
        override fun onClipClicked(view: View, event: PersonalClip) {
            showItemMenu(view, event)
        }

        override fun onClipSelected(item: PersonalClip) {
            // Throttled. The clip opens only when EventMediaSource accepts HD; otherwise a
            // not-available toast is shown and nothing is tracked.
            if (permissionGuard.isClickAllowed()) {
                if (EventMediaSource(item).accepts(StreamType.HD)) {
                    MyClipsItemSelectedEvent(item.isDownloaded, item).sendWithAutoAttach(
                        this@ClipsListFragment.mixpanel,
                        EventBuilder(exceptionLogger)
                    )
                    // feedType and navigationMode come from this fragment. FLAG_ACTIVITY_CLEAR_TOP
                    // makes an event screen already in the task receive the intent, and the
                    // activities above it are finished.
                    EventActivity.createIntent(context!!, item, feedType, navigationMode, "")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).also {
                            activity!!.startActivity(it)
                        }
                } else {
                    toastFacade.setGravity(R.string.error_clip_not_available, 1, 1)
                }
            }
        }

        override fun onClipLongClicked(view: View, item: PersonalClip) {
            showClipMenu(view, item)
        }

        override fun onClipsCleared() {
            // Starts HighlightActivity first and then sends the start-now analytics event.
            Intent(activity, HighlightActivity::class.java).also {
                startActivity(it)
            }

            HighlightFromClipsStartNowClicked().sendWithAutoAttach(
                this@ClipsListFragment.mixpanel,
                EventBuilder(this@ClipsListFragment.exceptionLogger)
            )
        }
    }

    /**
     * View for SharedClipLinkPresenter. It turns the returned link into a WhatsApp, default or
     * Facebook share, depending on sharingFlow.
     */
    private val shareListener = object : SharedClipLinkView {
        override fun showError(error: String?) {
            toastFacade.showTextOffset(error, 1, 1, 0.18f)
        }

        override fun showClipLinkError(clip: PersonalClip) {
            // The failure event is sent only for Facebook shares, but every flow shows the
            // sharing-failed toast.
            if (sharingFlow != null && sharingFlow == FACEBOOK_FLOW) {
                ClipShareFacebookFailedEvent(clip, Screen.MY_CLIPS).sendWithAutoAttach(
                    mixpanel,
                    EventBuilder(exceptionLogger)
                )
            }
            toastFacade.setGravityOffset(R.string.sharing_failed, 1, 1, 0.18f)
        }

        override fun showClipLink(shareLinkEntity: ShareLinkEntity, clip: PersonalClip) {
            // When the entity has no data or no link, only an error is logged and the user sees
            // nothing.
            val shareUrl = shareLinkEntity.data?.sharedLink
            if (shareUrl != null) {
                // WhatsApp passes its package to target that app. The default flow passes null and
                // records that the sharing dialog was presented. Facebook first turns the link
                // into a deep link. An unknown value is logged.
                when (sharingFlow) {
                    WHATSAPP_FLOW -> ShareUtils().shareClip(
                        activity,
                        shareUrl, clip,
                        toastFacade, WHATSAPP_PACKAGE
                    )

                    DEFAULT_SHARE_FLOW -> {
                        ShareUtils().shareClip(activity, shareUrl, clip, toastFacade, null)
                        ClipDefaultSharingDialogPresentedEvent(clip, Screen.MY_CLIPS)
                            .sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
                    }

                    // This needs an attached activity; without one, the Facebook flow ends here
                    // silently.
                    FACEBOOK_FLOW -> activity?.let {
                        ShareUtils().generateClipLink(it, shareUrl, clip) { url, error ->
                            onDeepLinkGenerated(clip, url, error)
                        }
                    }

                    else -> Log.e(TAG, "Sharing flow not defined; sharingFlow = $sharingFlow")
                }
            } else {
                Log.e(TAG, "Can't share current clip. Url not exists")
            }
        }

        private fun onDeepLinkGenerated(
            clip: PersonalClip,
            url: String?,
            error: BranchError?
        ) {
            // On a BranchError, nothing is shown or tracked. On success, url must be non-null,
            // because !! throws otherwise, and it is handed to the share helper with
            // callbackManager and a callback for this clip.
            if (error == null) {
                Log.d(TAG, " Deep link generated: url = $url")
                FacebookShareHelper.shareLinkToFacebook(
                    this@ClipsListFragment,
                    url!!,
                    callbackManager,
                    createShareCallback(clip)
                )
            }
        }

        override fun onViewDetached() {
            // do nothing
        }
    }

    /**
     * Forwards results to the Facebook callback manager so that the callbacks from
     * createShareCallback can fire. When the flag is off, the manager is null and only the base
     * handling runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement EventViewCallback; any other context throws ClassCastException
        // here.
        downloadNotifier = (context as EventViewCallback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigationMode = 2
        // Created before any view exists so that the rename, remove and publication presenters can
        // rely on it.
        clipsRepositoryProvider = RealmProvider(
            RealmDbHelper.realmConfig,
            TAG
        )
    }

    /**
     * Builds one callback per shared clip so that each outcome (success, error or cancel) is
     * tracked against that clip. Error and cancel log at error level, and success logs at debug
     * level.
     */
    fun createShareCallback(clip: PersonalClip): FacebookCallback<Sharer.Result> = object : FacebookCallback<Sharer.Result> {
        override fun onError(error: FacebookException) {
            ClipShareFacebookFailedEvent(clip, Screen.MY_CLIPS).sendWithAutoAttach(
                mixpanel,
                EventBuilder(exceptionLogger)
            )
            Log.e(FacebookShareHelper.getTag(), error.localizedMessage)
        }

        override fun onSuccess(result: Sharer.Result) {
            ClipShareFacebookCompletedEvent(clip, Screen.MY_CLIPS).sendWithAutoAttach(
                mixpanel,
                EventBuilder(exceptionLogger)
            )
            Log.d(FacebookShareHelper.getTag(), "onSuccess")
        }

        override fun onCancel() {
            ClipShareFacebookCanceledEvent(clip, Screen.MY_CLIPS).sendWithAutoAttach(
                mixpanel,
                EventBuilder(exceptionLogger)
            )
            Log.e(FacebookShareHelper.getTag(), " Sharing canceled")
        }
    }

    /**
     * True only when an index argument was given and the count is positive. For example, NO_INDEX
     * with count 5 gives false, and index 1 with count 0 gives false.
     */
    private val isIndexSelected get() = feedType != NO_INDEX && clipCount > 0

    /**
     * Replaces the admin club list. A user with null adminClubs leaves the list empty.
     */
    override fun showUser(user: User) {
        adminClubs.clear()
        user.adminClubs?.let {
            adminClubs.addAll(it)
        }
    }

    private val adminClubs = LinkedList<Club>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Arguments are read before the adapter is built, because isIndexSelected, which is passed
        // to the adapter, depends on feedType.
        arguments?.let {
            clipId = it.getString(EXTRA_CLIP_ID)
            feedType = it.getInt(INDEX, NO_INDEX)
        }
        // Registered here and unregistered in onDestroyView, so the subscriber methods below
        // receive events only while a view exists.
        EventBus.getDefault().register(this)
        val view: View = inflater.inflate(R.layout.fragment_event_list, container, false)
        unbinder = ButterKnife.bind(this, view)
        val factory = commonFactory
        // This service is shared by the count and list presenters; cutClipService is built
        // separately below with a different Gson.
        val clipsService = factory.serviceFactory.getRxServiceWithConverter(
            factory.apiHelper,
            CutClipsApi::class.java,
            factory.tokenStore.getAccessToken(),
            EventGsonProvider.getGson()
        )
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Counts REMOTE_CLIPS only and keeps the value through ClipCountStorage in the default
        // shared preferences. Reading schedulers here creates that lazy.
        getClipsCountPresenter = ClipCountPresenter(
            clipCountView,
            clipsService,
            schedulers,
            factory.exceptionProcessor,
            listOf(EventLabel.REMOTE_CLIPS),
            ClipCountStorage(prefs)
        )

        // Loads four labels and only clips whose status is CREATED, FAILED or CREATING. clipId is
        // the value passed to newInstance as excludeClipId, or null.
        clipsPresenter = ClipsPresenter.create(
            commonFactory,
            clipsService,
            RealmProvider(RealmDbHelper.realmConfig, "Realm"),
            realmProvider,
            this,
            clipId,
            labels = listOf(
                EventLabel.REMOTE_CLIPS,
                EventLabel.PERSONAL_HIGHLIGHT,
                EventLabel.MY_CLIPS,
                EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS
            ),
            statuses = listOf(CutClipStatus.CREATED.value, CutClipStatus.FAILED.value, CutClipStatus.CREATING.value)
        )
        // Receives clips and clipCounts as the same objects this fragment later mutates.
        // isIndexSelected is evaluated once here; later changes reach the adapter through
        // setShowStartNow.
        adapter = ClipsAdapter(
            context!!, clips, clipItemListener, clipCounts,
            isIndexSelected, pagingPolicy.isTutorialEnabled()
        )
        adapter.setHasStableIds(true)
        adapter.setDownloadNotifier(downloadNotifier)
        // The adapter is assigned first, so getFeedAdapter and getFeedItemCount already return it
        // if the base setup calls them. recyclerView is used only after this call.
        super.onCreateView(inflater, container, savedInstanceState)
        cutClipService =
            factory.serviceFactory.getRxServiceWithConverter(
                factory.apiHelper,
                CutClipsApi::class.java,
                factory.tokenStore.getAccessToken(),
                EventGsonProvider.selectGson(false)
            )
        recyclerView.adapter = adapter
        // currentPage is ignored, because loadNextPage takes no page number. resetLoading runs
        // before the listener is attached to the list.
        this.feedRefresher = object : PagingScrollListener() {
            override fun loadPage(currentPage: Int) {
                clipsPresenter.loadNextPage()
            }

        }
        this.feedRefresher.resetLoading()
        this.recyclerView.addOnScrollListener(this.feedRefresher)
        if (featureFlags.isFacebookEnabled()) {
            callbackManager = CallbackManager.Factory.create()
        }
        // WhatsApp availability is checked once for each view creation and is not updated while
        // the view lives.
        remoteShareEnabled = ShareUtils.isWhatsAppInstalled(context)
        this.getClipsCountPresenter.start()
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one, so the list is first loaded here rather
        // than in onCreateView.
        clipsPresenter.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the register call in onCreateView. The nullable presenters and dialogs
        // use ?., so actions that never ran are skipped.
        EventBus.getDefault().unregister(this)
        deepLinkPresenter?.destroy()
        clipsPresenter.destroy()
        this.getClipsCountPresenter.destroy()
        renamePresenter?.destroy()
        renameDialog?.dismiss()
        clipMenu?.dismiss()
        progressDialog?.dismiss()
        cutClipPresenter?.destroy()
        deletePresenter?.destroy()
    }

    private val downloadManagerWrapper get() = downloadManagerLazy.value

    /**
     * The first read builds PermissionHelper with context!!, so it must happen while the fragment
     * is attached; request code 1 is fixed there.
     */
    private val permissionHelper get() = permissionHelperLazy.value

    private val clipUpdatePresenter get() = clipUpdatePresenterLazy.value

    private val schedulers get() = schedulersLazy.value

    override fun onViewDetached() {
    }

    override fun showError(error: String?) {
        this.toastFacade.showText(error, 1, 1)
    }

    override fun provideFragmentTag(): String = TAG

    /**
     * Shows a storage-permission dialog for downloads. OK restarts the current downloadPresenter,
     * and Cancel only closes the dialog.
     */
    override fun onClipOpened(event: PersonalClip) {
        progressDialog = AlertDialog.Builder(context!!, R.style.AlertDialog)
            .setTitle(R.string.permission_required_title)
            .setMessage(R.string.permission_storage_message_clip_download)
            .setNegativeButton(R.string.dialog_cancel) { _, _ -> }
            .setPositiveButton(R.string.ok_text) { _, _ -> downloadPresenter?.start() }
            .show()
    }

    override fun onClipShared(event: PersonalClip) {
        toastFacade.setGravity(R.string.error_event_downloading_failed, 1, 1)
    }

    override fun onClipDownloaded(event: PersonalClip) {
        toastFacade.setGravity(R.string.permission_not_granted, 1, 1)
    }

    override fun onClipDeleted(event: PersonalClip) {
        // Shows a toast with the clip's name and then restarts the list presenter.
        this.toastFacade.showText(
            getString(R.string.message_event_downloading_started, event.name),
            0, 0
        )
        clipsPresenter.start()
    }

    override fun getFeedAdapter(): RecyclerView.Adapter<*> = adapter
    override fun getFeedItemCount(): Int = adapter.footerCount
    override fun getEmptyMessage(): String? = clipId

    override fun onRefresh() {
        // Pull-to-refresh calls reload, while resume and action callbacks call start.
        clipsPresenter.reload()
    }

    /**
     * Lowers the busy count with no lower bound. For example, 2 goes to 1 and then to 0, and a
     * further call gives -1, which incrementClipCounter resets on its next call. A missing id is
     * only logged.
     */
    private fun decrementCounter(clipId: String) {
        val counter: Int? = clipCounts[clipId]
        if (counter != null)
            this.clipCounts[clipId] = counter - 1
        else
            Log.w(TAG, "Decrementing while no value present in counter. Weird situation.")
    }


    override fun getTrailingItemCount(): Int = adapter.footerCount

    override fun hideLoading(label: EventLabel?) {
        stopRefresh()
    }

    fun onEventUpdated(event: Event) {
    }

    override fun showClips(clips: List<PersonalClip>) {
        // The list is cleared and refilled in place because the adapter holds this instance. The
        // empty view is updated after the adapter has been notified.
        this.clips.clear()
        this.clips.addAll(clips)
        adapter.setShowStartNow(isIndexSelected)
        adapter.notifyDataSetChanged()
        updateEmptyView(adapter.itemCount)
    }

    override fun showLoading(eventLabel: EventLabel?) {
        startRefresh()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Delegates to permissionHelper, which creates the helper here if no permission request
        // has gone through it yet.
        val handled = permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (handled)
            Log.d(TAG, "onRequestPermissionsResult:  Permissions is handled.")
    }

    /**
     * Every clip action callback ends here: the busy counter goes down, the row is redrawn, and
     * then the list presenter restarts.
     */
    private fun refreshClip(clipId: String) {
        decrementCounter(clipId)
        notifyClipChanged(clipId)
        clipsPresenter.start()
    }

    /**
     * Raises the busy count for a clip. A missing id goes to 1, and 1 goes to 2. A negative value
     * such as -1 is logged to Crashlytics, reset to 0 and then raised to 1.
     */
    private fun incrementClipCounter(clipId: String) {
        var counter: Int? = clipCounts[clipId]
        if (counter != null) {
            if (counter < 0) {
                exceptionLogger.logToCrashlytics(IllegalStateException("Problems with progressBar disabling value < 0 "))
                counter = 0
            }
            this.clipCounts[clipId] = counter + 1
        } else
            this.clipCounts[clipId] = 1
    }

    /**
     * Sends two events: a typed selection event for the action, then a generic ShareClipButton
     * event with clip type, name, action and id. The stream type is added only when streamName is
     * non-null.
     */
    private fun trackShare(personalClip: PersonalClip, shareAction: ShareAction) {
        when (shareAction) {
            ShareAction.FACEBOOK ->  ClipShareFacebookSelectedEvent(personalClip, Screen.MY_CLIPS)
            ShareAction.LINK ->  ClipShareLinkSelectedEvent(personalClip, Screen.MY_CLIPS)
            ShareAction.WHATSAPP ->  ClipShareWhatsAppSelectedEvent(personalClip, Screen.MY_CLIPS)
        }.sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))

        EventBuilder(exceptionLogger)
            .withProperty("ClipType", MixpanelEventHelper(exceptionLogger).toFeedSource(personalClip.eventLabel))
            .withProperty("ClipName", personalClip.name)
            .withProperty("ShareAction", shareAction)
            .withProperty("ContentId", personalClip.clipId)
            .apply {
                if (personalClip.streamName != null) {
                    withProperty("StreamType", AnalyticsStreamType.parse(personalClip.streamName))
                }
            }.also {
                mixpanel.track("ShareClipButton", it.build())
            }
    }

    private fun notifyClipChanged(id: String, payload: Any? = null) {
        // getPositionForClip returns -1 for a clip not in the list, and then no row is notified.
        adapter.getPositionForClip(id).takeIf { it != -1 }?.let { adapter.notifyItemChanged(it, payload) }
    }


    /**
     * Download clip
     */
    private fun onDownloadSelected(urlSelector: RemoteEventMediaSource, item: PersonalClip, event: Event) {
        // When HD is not ready, a toast is shown and the method returns before downloadPresenter
        // is replaced or any analytics are sent.
        if (!urlSelector.accepts(StreamType.HD)) {
            toastFacade.setGravity(R.string.error_clip_is_being_prepared_for_download, 1, 1)
            return
        }
        // Each accepted request replaces downloadPresenter with a presenter that targets the
        // movies directory and reports back to this fragment.
        downloadPresenter =
            ClipDownloader(
                this, item, Environment.DIRECTORY_MOVIES,
                downloadManagerWrapper, permissionHelper, realmProvider, exceptionLogger
            )
        downloadPresenter!!.start()

        ClipDownloadSelectedEvent(item).sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
    }


    private fun onPublishToggle(personalClip: PersonalClip, event: Event) {
        // Chooses unpublish or publish from the clip's current isPublish flag; the event argument
        // is not used. Results come back through presenterListener.
        if (personalClip.isPublish) {
            clipUpdatePresenter.unpublish(personalClip.clipId)
        } else {
            clipUpdatePresenter.publish(personalClip.clipId)
        }
    }


    private fun showItemMenu(anchor: View, item: PersonalClip) {
        if (permissionGuard.isClickAllowed()) {
            // Any open popup is dismissed before the new one is built.
            clipMenu?.dismiss()
            clipMenu =
                ClipPopupMenu(context, item, anchor).apply {
                    // Remote items get the link item, plus WhatsApp when it is installed and
                    // Facebook when the flag is on; hidden items get no listener. Non-remote items
                    // get only the HD share listener.
                    if (item.eventLabel.isRemote) {
                        if (remoteShareEnabled == true) {
                            setOnShareWhatsAppListener { event -> this@ClipsListFragment.onWhatsAppShare(item, event) }
                        } else {
                            setItemVisible(MENU_SHARE_WHATSAPP, false)
                        }

                        setOnShareLinkListener { event -> this@ClipsListFragment.onLinkShare(item, event) }

                        if (featureFlags.isFacebookEnabled()) {
                            setOnShareFacebookListener { event -> this@ClipsListFragment.onFacebookShare(item, event) }
                        } else {
                            setItemVisible(MENU_SHARE_FACEBOOK, false)
                        }
                    } else {
                        setOnDownloadHdListener { event -> this@ClipsListFragment.onDownloadHd(item, event) }
                    }
                }.also { it.show() }
        }

    }

    private fun onLinkShare(item: PersonalClip, event: Event) {
        if (permissionGuard.isClickAllowed()) {
            // Every share handler follows the same order: set sharingFlow, destroy any earlier
            // link presenter, start a new one for this item, then track the choice.
            sharingFlow = DEFAULT_SHARE_FLOW
            deepLinkPresenter?.destroy()
            deepLinkPresenter = SharedClipLinkPresenter.create(shareListener, commonFactory, item)
            deepLinkPresenter!!.start()
            trackShare(item, ShareAction.LINK)
        }
    }

    private fun onWhatsAppShare(item: PersonalClip, event: Event) {
        if (permissionGuard.isClickAllowed()) {
            // The WhatsApp flow sets its own sharingFlow value, so shareListener targets the
            // WhatsApp package when the link arrives.
            sharingFlow = WHATSAPP_FLOW
            deepLinkPresenter?.destroy()
            deepLinkPresenter = SharedClipLinkPresenter.create(shareListener, commonFactory, item)
            deepLinkPresenter!!.start()
            trackShare(item, ShareAction.WHATSAPP)
        }
    }


    private fun onFacebookShare(item: PersonalClip, event: Event) {
        if (permissionGuard.isClickAllowed()) {
            // The Facebook flow first needs the shared link; the deep link and the Facebook dialog
            // follow in shareListener.
            sharingFlow = FACEBOOK_FLOW
            // generate deep link
            deepLinkPresenter?.destroy()
            deepLinkPresenter = SharedClipLinkPresenter.create(shareListener, commonFactory, item)
            deepLinkPresenter!!.start()
            trackShare(item, ShareAction.FACEBOOK)
        }
    }

    private fun onDownloadHd(item: PersonalClip, event: Event) {
        if (permissionGuard.isClickAllowed()) {
            // Shares the file at hdUrl directly, without a link presenter. This requires an
            // attached activity, because the cast throws when activity is null.
            ShareUtils().shareVideoFile(activity as Activity, item.hdUrl)
        }
    }

    // removes only the downloaded file of the clip
    private fun showDeleteDialog(personalClip: PersonalClip) {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        // The message depends on whether EventStore treats the item as a clip or a highlight; the
        // title is the same in both cases.
        val messageId = if (EventStore.isClipEvent(personalClip)) {
            R.string.remove_clip_message
        } else {
            R.string.remove_clip_highlight
        }
        progressDialog = AlertDialog.Builder(activity!!, R.style.AlertDialog)
            .setTitle(R.string.delete_clip_popup_title).setMessage(messageId)
            .setPositiveButton(R.string.dialog_yes) { _, _ ->
                run {
                    // Yes builds a fresh presenter and starts it, then raises the busy counter
                    // once and redraws the row; confirmListener's id callbacks lower the counter
                    // again.
                    deletePresenter = DeleteDownloadPresenter(
                        personalClip,
                        realmProvider,
                        downloadManagerWrapper,
                        commonFactory.exceptionProcessor,
                        permissionHelper,
                        schedulers,
                        confirmListener
                    )
                    deletePresenter!!.start()

                    incrementClipCounter(personalClip.clipId)
                    notifyClipChanged(personalClip.clipId)
                    ClipDeleteDownloadConfirmedEvent(personalClip).sendWithAutoAttach(
                        mixpanel,
                        EventBuilder(exceptionLogger)
                    )
                }
            }.setNegativeButton(R.string.dialog_cancel, { dialog, _ ->
                run {
                    dialog.dismiss()
                }
            }).create()
        progressDialog!!.show()
        // Selection is tracked when the dialog opens, and confirmation is tracked only when Yes is
        // pressed.
        ClipDeleteDownloadSelectedEvent(personalClip).sendWithAutoAttach(
            mixpanel,
            EventBuilder(exceptionLogger)
        )
    }

    // removes the clip itself, together with its download if there is one
    private fun showDeleteDialogForClip(personalClip: PersonalClip) {
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        val messageId = if (EventStore.isClipEvent(personalClip)) {
            R.string.remove_clip_message
        } else {
            R.string.remove_clip_highlight
        }

        progressDialog =
            AlertDialog.Builder(activity!!, R.style.AlertDialog).setTitle(R.string.delete_clip_popup_title)
                .setMessage(messageId)
                .setPositiveButton(R.string.dialog_yes) { _, _ ->
                    run {
                        cutClipPresenter = RemoveClipPresenter(
                            personalClip,
                            clipsRepositoryProvider,
                            clipMenuListener,
                            cutClipService,
                            schedulers,
                            commonFactory.exceptionProcessor,
                            permissionHelper
                        )
                        cutClipPresenter!!.start()
                        // For a downloaded or downloading clip, both presenters run and the
                        // counter rises by 2; each presenter's callback then lowers it by 1, back
                        // to 0. Otherwise it rises by 1.
                        if (personalClip.isDownloadedOrDownloading) {

                            deletePresenter = DeleteDownloadPresenter(
                                personalClip,
                                realmProvider,
                                downloadManagerWrapper,
                                commonFactory.exceptionProcessor,
                                permissionHelper,
                                schedulers,
                                confirmListener
                            )
                            deletePresenter!!.start()
                            incrementClipCounter(personalClip.clipId)
                        }
                        // The counter is raised once for each presenter that runs.
                        // Callbacks from either presenter go through refreshClip.
                        incrementClipCounter(personalClip.clipId)
                        notifyClipChanged(personalClip.clipId)
                        ClipDeleteConfirmedEvent(
                            personalClip,
                            Screen.MY_CLIPS
                        ).sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
                    }
                }.setNegativeButton(R.string.dialog_cancel, { dialog, _ ->
                    run {
                        dialog.dismiss()
                    }
                }).create()

        progressDialog!!.show()
        ClipDeleteSelectedEvent(personalClip, Screen.MY_CLIPS).sendWithAutoAttach(
            mixpanel,
            EventBuilder(exceptionLogger)
        )
    }

    /**
     * Rename clip
     */
    private fun showRenameDialog(clip: PersonalClip) {
        val titleRes =
            if (EventStore.isClipEvent(clip)) R.string.rename_clip_title else R.string.rename_highlight_title
        val dialog =
            RenameDialog(context!!, clip.name, getString(titleRes), ClipNameValidator())
        dialog.setCallback(object : RenameDialog.Callback {
            override fun onNameConfirmed(newValue: String) {
                // An unchanged name starts no presenter and leaves the counter unchanged.
                // Otherwise the new name is set on a PersonalClip built from clip, and clip itself
                // is not renamed here.
                if (clip.name == newValue) {
                    Log.d(TAG, "Names are equal. Do nothing...")
                } else {
                    val personalClip = PersonalClip(clip)
                    personalClip.name = newValue
                    renamePresenter = RenameClipPresenter(
                        personalClip,
                        clipsRepositoryProvider,
                        schedulers,
                        cutClipService,
                        this@ClipsListFragment.clipEventListener,
                        commonFactory.exceptionProcessor,
                        commonFactory.timeoutHelper
                    )
                    renamePresenter!!.start()
                    // The counter rises once and is lowered through clipEventListener, by both
                    // onClipId and onRenamed.
                    incrementClipCounter(personalClip.clipId)
                    notifyClipChanged(personalClip.clipId)
                    ClipRenameConfirmedEvent(clip).sendWithAutoAttach(
                        mixpanel,
                        EventBuilder(exceptionLogger)
                    )
                }
            }

            override fun onCancel() {
                dialog.dismiss()
            }

        })
        dialog.show()
        // Kept so that onDestroyView can dismiss it. Selection is tracked when the dialog opens,
        // and confirmation is tracked only for a changed name.
        this.renameDialog = dialog
        ClipRenameSelectedEvent(clip).sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
    }

    private fun showClipMenu(anchor: View, item: PersonalClip) {
        if (permissionGuard.isClickAllowed()) {
            clipMenu?.dismiss()
            clipMenu =
                ClipPopupMenu(context, item, anchor).apply {
                    // Rename and delete are always shown. Delete download appears only for clips
                    // that are downloaded or downloading.
                    setItemVisible(MENU_RENAME, true)
                    setOnRenameListener { this@ClipsListFragment.showRenameDialog(item) }

                    setItemVisible(MENU_DELETE, true)
                    setOnDeleteListener { this@ClipsListFragment.showDeleteDialogForClip(item) }

                    if (item.isDownloadedOrDownloading) {
                        setItemVisible(MENU_DELETE_DOWNLOAD, true)
                        setOnDeleteDownloadListener { this@ClipsListFragment.showDeleteDialog(item) }
                    } else {
                        val urlSelector = RemoteEventMediaSource(item)
                        // Download is offered only for remote clips with version 2 that are
                        // neither downloaded nor downloading.
                        if (item.eventLabel.isRemote && item.version == 2) {
                            setItemVisible(MENU_DOWNLOAD, true)
                            setOnDownloadListener { event -> this@ClipsListFragment.onDownloadSelected(urlSelector, item, event) }
                        }
                    }

                    // The publish listener is attached only when all four conditions hold: the
                    // personal highlight label, the publishable flag, a non-empty hdUrl and
                    // CREATED status.
                    if (EventLabel.PERSONAL_HIGHLIGHT == item.eventLabel && item.isCanBePublish && item.hdUrl.isNullOrEmpty().not() && CutClipStatus.CREATED == item.status) {
                        setOnPublishListener { event -> this@ClipsListFragment.onPublishToggle(item, event) }
                    }
                }.also { it.show() }
        }
    }


    /**
     * EventBus subscriber. Any ClipUpdatedEvent restarts the list presenter; with no thread mode
     * given, it runs on the thread that posted the event.
     */
    @Subscribe
    fun onClipUpdated(event: ClipUpdatedEvent) {
        clipsPresenter.start()
    }

    /**
     * Takes the clip id from readTitle, the local path from readSubtitle and the download id from
     * readTimestamp. Only the first matching clip is updated and redrawn, because the return
     * leaves the whole function; with no match, nothing changes.
     */
    @Subscribe
    fun onDownloadClipUpdated(updatedClip: ClipRecord) {
        clips.forEach { clip ->
            if (clip.clipId == updatedClip.readTitle()) {
                clip.hdLocalPath = updatedClip.readSubtitle()
                clip.downloadId = updatedClip.readTimestamp()
                adapter.getPositionForClip(clip.clipId).takeIf { it >= 0 }?.let { adapter.notifyItemChanged(it) }
                return
            }
        }
    }
}
