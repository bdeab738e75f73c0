/*
 * Shows the personal highlights of a single event, which arrives through the fragment arguments
 * built by newInstance. onCreate reads those arguments. onCreateView then takes the Realm from the
 * host activity, wraps it in an EventStore, attaches the adapter and builds both presenters.
 * onStart starts the presenters, which report back through the view callbacks such as
 * showHighlights, stopRefresh and showError. The adapter asks for pages through
 * highlightsRequestListener and reports taps through highlightClickListener. onDestroyView
 * destroys both presenters, so they are rebuilt each time the view is created.
 */
package eventui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.events.PPHEventsPresenter
import app.events.PlayerHighlightsEventsView
import app.events.RequestPurpose
import app.events.presenter.EventMediaSource
import app.events3.ClubRepository
import app.events3.EventStore
import app.highlights.PersonalHighlightsPresenter
import app.model.EventModel2
import app.realm.RealmDbHelper
import app.setup.DownloadBaseActivity
import app.util.ClickThrottle
import app.util.ValidationUtils
import butterknife.ButterKnife
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.User
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper
import com.syvonex.player.core.presentation.model.player_highlight.PPHEventItem
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlightsRH
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.event.EventActivity
import com.syvonex.player.ui.feed.BaseFeedListFragment
import com.syvonex.player.ui.feed.personal_highlight.viewAdapters.PlayerHighlightsVerticalRecyclerViewAdapter
import feature.highlight.EventHighlights
import highlight.ui.PersonalHighlightClickListener
import highlight.ui.PersonalHighlightsListener
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import realm.RealmRepositoryProvider
import realm.TeamRealmProvider

/**
 * Fragment that lists the personal highlights of an event in a single view.
 */

class EventHighlightsFragment : BaseFeedListFragment(), PlayerHighlightsEventsView {

    private var tabIndex: Int = 0
    private var navigationMenuPage: Int = 0
    private var adapter: PlayerHighlightsVerticalRecyclerViewAdapter? = null
    private var event: Event? = null
    private var realm: Realm? = null
    private var realmHighlightsStore: EventStore? = null
    private var eventHighlightsLoader: PPHEventsPresenter? = null
    private var highlightsPresenter: PersonalHighlightsPresenter? = null
    private var clubRepository: ClubRepository? = null
    /**
     * The same list instance is handed to the adapter once and cleared in onCreateView, so any
     * reused adapter keeps pointing at it.
     */
    private val highlightItems = mutableListOf<EventHighlights>()
    private val teamRealmProvider = TeamRealmProvider(RealmDbHelper.realmConfig, "Realm")
    private val realmRepositoryProvider = RealmRepositoryProvider(RealmDbHelper.realmConfig)
    /**
     * Consulted on every highlight tap; a tap opens anything only when isClickAllowed returns
     * true.
     */
    private var featureFlags = ClickThrottle()

    override fun provideFragmentTag(): String = TAG

    private fun notifyAdsRefresh() {
        adsController?.dismiss()
    }

    /**
     * Needs realmHighlightsStore set first, which is why onCreateView builds the store before
     * calling this.
     */
    private fun initHighlightsPresenter() {
        highlightsPresenter = PersonalHighlightsPresenter(
            this,
            commonFactory,
            realmHighlightsStore,
            realmRepositoryProvider
        )
    }

    /**
     * The event list holds the one argument event, or is empty when the fragment was created with
     * a null event.
     */
    private fun initEventPresenter() {
        eventHighlightsLoader = PPHEventsPresenter(
            this,
            commonFactory,
            teamRealmProvider,
            ArrayList<Event>().apply { event?.run { add(this) } }
        )
    }

    /**
     * Listener used by the adapter to request more highlights or a reload of them.
     */
    private val highlightsRequestListener: PersonalHighlightsListener = object : PersonalHighlightsListener {
        // Paging requests from the adapter go to fetchNextPage; when the presenter is null the
        // request is silently dropped.
        override fun onHighlightsRequested(request: PlayerPersonalHighlightsRH) {
            highlightsPresenter?.run {
                fetchNextPage(request)
            }
        }

        override fun onHighlightsRefreshed(request: PlayerPersonalHighlightsRH) {
            // PULL_TO_REFRESH, REFRESH and LOAD_MORE fetch a page, DEFAULT and DEFAULT_AFTER_ERROR
            // reload the highlights, and any other purpose does nothing.
            when (request.purpose) {
                RequestPurpose.PULL_TO_REFRESH,
                RequestPurpose.REFRESH,
                RequestPurpose.LOAD_MORE -> highlightsPresenter?.run {
                    fetchPage(request)
                }

                RequestPurpose.DEFAULT,
                RequestPurpose.DEFAULT_AFTER_ERROR -> highlightsPresenter?.run {
                    reloadHighlights(request)
                }

                else -> {

                }
            }
        }
    }
    private val highlightClickListener = object : PersonalHighlightClickListener {
        override fun onHighlightClicked(highlight: PlayerPersonalHighlight) {
            featureFlags.run {
                when {
                    isClickAllowed() -> {
                        val ms = EventMediaSource(highlight)
                        // Only a highlight whose media source accepts the HD stream opens the
                        // player; otherwise the clip-not-available message goes to toastFacade.
                        if (ms.accepts(StreamType.HD)) {
                            // context!! and activity!! throw if the tap arrives while the fragment
                            // is detached.
                            val intent = EventActivity.createHighlightsIntent(
                                context!!,
                                highlight,
                                event,
                                tabIndex,
                                navigationMenuPage,
                                false,
                                true
                            ).apply {
                                // When the host is already EventActivity, FLAG_ACTIVITY_CLEAR_TOP
                                // closes the activities above an existing instance instead of
                                // stacking more on top.
                                if (activity is EventActivity) {
                                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                }
                            }
                            activity!!.startActivity(intent)
                        } else    toastFacade.setGravity(R.string.error_clip_not_available, 1, 1)
                    }
                }
            }
        }
    }

    override fun showError(error: String) {
        // Errors without visible text are dropped, so no toast is shown for them.
        if (ValidationUtils.hasVisibleText(error)) {
            toastFacade.showTextOffset(error, 1, 1, 0.18f)
        }
    }

    override fun onStart() {
        super.onStart()
        eventHighlightsLoader?.start()
        highlightsPresenter?.start()
    }

    /**
     * Both the swipe spinner and feedRefresher's loading state are reset, so the next pull or
     * scroll can trigger a new load.
     */
    override fun stopRefresh() {
        swipeRefreshLayout?.run {
            isRefreshing = false
        }
        feedRefresher?.resetLoading()
    }

    /**
     * The purpose is passed through so the adapter can tell how to merge the list.
     */
    override fun showHighlights(
        highlightsList: List<PPHEventItem>,
        purpose: RequestPurpose
    ) {
        adapter?.submitHighlights(highlightsList, purpose)
    }

    fun onEventUpdated(event: Event) {
    }

    override fun hideLoading(label: EventLabel?) {
        feedRefresher?.resetLoading()
    }

    override fun showUser(user: User) {
    }

    override fun showLoading(label: EventLabel?) {
    }

    override fun showUserData(userInfoModel: EventModel2) {
        showUser(UserInfoMapper.fromModel(userInfoModel))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // The keys must match those written by newInstance; a missing navigation page reads as -1
        // and a missing tab index as 0.
        arguments?.run {
            event = getParcelable(ARG_EVENT)
            navigationMenuPage = getInt("navigation_menu_page", -1)
            tabIndex = getInt("index")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.fragment_event_list,
            container, false
        )
        unbinder = ButterKnife.bind(this, rootView)
        activity?.run {
            // The cast requires the host to be DownloadBaseActivity and throws for any other
            // activity; with no activity, realm stays null.
            realm = (this as DownloadBaseActivity).realm
        }
        // Emptied before the adapter may be reused, so a recreated view starts with no stale
        // highlights.
        highlightItems.clear()
        realmHighlightsStore = EventStore(realm)
        // The adapter field survives onDestroyView, so a recreated view reattaches the existing
        // adapter instead of building a new one.
        if (adapter == null) {
            adapter = PlayerHighlightsVerticalRecyclerViewAdapter(
                activity!!, highlightItems, pagingPolicy.isTutorialEnabled(),
                highlightsRequestListener,
                this,
                highlightClickListener)

            recyclerView!!.adapter = adapter
        } else {
            recyclerView!!.adapter = adapter
        }
        // The repository, store and presenters all share the Realm taken from the activity above.
        clubRepository = ClubRepository(realm)
        // Presenters are built last because they depend on the store and the event set up earlier.
        initEventPresenter()
        initHighlightsPresenter()
        super.onCreateView(inflater, container, savedInstanceState)
        return rootView
    }

    /**
     * Returns the adapter's footer count, the same value as getTrailingItemCount, and 0 before the
     * adapter exists.
     */
    override fun getFeedItemCount(): Int = adapter?.getFooterCount() ?: 0

    override fun getEmptyMessage(): String? = null

    override fun onRefresh() {
        // Pull-to-refresh goes to the event presenter, not to the highlights presenter.
        eventHighlightsLoader?.onPullToRefresh()
    }

    /**
     * Tears down in order: the scroll listener, the EventBus registration, the progress dialog,
     * pending toasts and both presenters, all before the base class cleans up.
     */
    override fun onDestroyView() {
        feedRefresher?.run {
            recyclerView?.removeOnScrollListener(this)
        }
        EventBus.getDefault().unregister(this)
        progressDialog?.run {
            if (isShowing) {
                dismiss()
            }
        }
        progressDialog = null
        toastFacade.cancel()
        highlightsPresenter?.destroy()
        eventHighlightsLoader?.destroy()
        super.onDestroyView()
    }

    override fun getTrailingItemCount(): Int = adapter?.getFooterCount() ?: 0

    override fun getFeedAdapter(): RecyclerView.Adapter<*>? = adapter

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only the switch to landscape dismisses the ads controller; portrait changes leave it
        // alone.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            notifyAdsRefresh()
        }
    }

    companion object {
        val TAG = EventHighlightsFragment::class.java.simpleName
        private const val ARG_EVENT = "event"

        /**
         * Writes the three argument keys that onCreate reads back; the event may be null.
         */
        fun newInstance(event: Event?, tabIndex: Int, navigationMenuPage: Int): EventHighlightsFragment {
            val fragment = EventHighlightsFragment()
            val args = Bundle()
            args.putParcelable(ARG_EVENT, event)
            args.putInt("navigation_menu_page", navigationMenuPage)
            args.putInt("index", tabIndex)
            fragment.arguments = args
            return fragment
        }
    }
}
