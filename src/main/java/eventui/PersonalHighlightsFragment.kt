/*
 * Shows a paged vertical list of a player's personal highlights and drives it with two presenters
 * that call back through the PlayerHighlightsEventsView methods. onCreate reads navigation and
 * feed arguments, and onCreateView gets the Realm from the host activity, builds the EventStore,
 * ClubRepository and adapter, then creates both presenters. Requests raised by the adapter go
 * through adapterListener to the highlights presenter, and results come back through
 * showHighlights into the adapter. Taps go through clickListener, which throttles them and opens
 * EventActivity. onStart starts both presenters, and onDestroyView removes the scroll listener,
 * unregisters from EventBus and destroys both presenters.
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
import butterknife.ButterKnife
import app.highlights.PersonalHighlightsPresenter
import app.events.PlayerHighlightsEventsPresenter
import app.events.PlayerHighlightsEventsView
import app.events.RequestPurpose
import com.mixpanel.android.mpmetrics.MixpanelAPI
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
import app.ui.PagingScrollListener
import analytics.EventBuilder
import io.realm.Realm
import app.setup.DownloadBaseActivity
import lb.EventHighlightsRequest
import app.util.ClickThrottle
import app.util.ValidationUtils
import realm.RealmRepositoryProvider
import realm.TeamRealmProvider
import app.realm.RealmDbHelper
import app.events3.ClubRepository
import app.events3.EventStore
import org.greenrobot.eventbus.EventBus
import app.events.presenter.EventMediaSource
import app.model.EventModel2
import events.RefreshEvent
import feature.highlight.EventHighlights
import highlight.ui.PersonalHighlightClickListener
import highlight.ui.PersonalHighlightsListener

class PersonalHighlightsFragment : BaseFeedListFragment(), PlayerHighlightsEventsView {
    private var realm: Realm? = null
    private var adapter: PlayerHighlightsVerticalRecyclerViewAdapter? = null
    /**
     * The same list instance is given to the adapter's constructor, and onCreateView clears it on
     * every view creation.
     */
    private val highlightItems: MutableList<EventHighlights> = ArrayList()
    /**
     * newInstance writes neither exclude key, so both fields stay null unless the arguments were
     * built some other way.
     */
    private var excludeEventId: String? = null
    private var excludeEventMode: String? = null
    private var clubRepository: ClubRepository? = null
    private var eventStore: EventStore? = null

    private val eventLabel: EventLabel = EventLabel.PLAYER_PERSONAL_HIGHLIGHTS_EVENTS

    /**
     * Lazy, so commonFactory is only read on first use, which is onRefresh.
     */
    private val mixpanel: MixpanelAPI by lazy { commonFactory.mixpanel }

    private fun notifyAdsRefresh() {
        adsController?.dismiss()
    }


    /**
     * Both Realm providers are built from the same RealmDbHelper.realmConfig when the fragment is
     * constructed, before any view exists.
     */
    private val realmDatabase: TeamRealmProvider = TeamRealmProvider(RealmDbHelper.realmConfig, "Realm")
    private val cacheStore: RealmRepositoryProvider = RealmRepositoryProvider(RealmDbHelper.realmConfig)
    /**
     * Gates highlight taps so that clicks closer together than the throttle allows are dropped.
     */
    private var clipAccess: ClickThrottle = ClickThrottle()

    private var feedPresenter: PlayerHighlightsEventsPresenter? = null
    private var highlightsPresenter: PersonalHighlightsPresenter? = null

    /**
     * Must run after eventStore is assigned in onCreateView, because the presenter takes it in its
     * constructor. Each call adds one more scroll listener, and onDestroyView removes it.
     */
    private fun setupPagination() {
        feedPresenter = PlayerHighlightsEventsPresenter(
            this, commonFactory, eventStore, realmDatabase
        )

        val listener: PagingScrollListener = object : PagingScrollListener() {
            // The page number is ignored, so the presenter itself decides what comes next.
            override fun loadPage(page: Int) {
                feedPresenter?.loadMore()
            }
        }
        // Kept so it can be reset when loading finishes and removed from the RecyclerView in onDestroyView.
        feedRefresher = listener
        recyclerView.addOnScrollListener(listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        val args: Bundle? = arguments
        if (args != null) {
            excludeEventId = args.getString(EXCLUDE_EVENT_ID, null)
            excludeEventMode = args.getString(EXCLUDE_EVENT_MODE, null)
            // Missing keys default to -1, and these values are later passed to
            // EventActivity.createIntent.
            navigationMode = args.getInt("extra_feed_navigation", -1)
            feedType = args.getInt("index", -1)
        }
    }

    override fun hideLoading(label: EventLabel?) {
        // turn off refreshing indicator
        if (swipeRefreshLayout != null) {
            // RefreshEvent(true) is posted only while the swipe layout exists, so it fires only
            // when a view is bound.
            EventBus.getDefault().post(RefreshEvent(true))
            swipeRefreshLayout!!.setRefreshing(false)
        }

        // Resetting the paging listener lets the next scroll trigger another loadMore.
        feedRefresher?.resetLoading()
    }

    fun onEventsLoaded(label: EventLabel) {
        feedRefresher?.resetLoading()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_event_list, container, false)
        unbinder = ButterKnife.bind(this, view)

        // Throws if the host activity is not a DownloadBaseActivity, or if there is no host
        // activity.
        realm = (activity as DownloadBaseActivity?)!!.getRealm()
        highlightItems.clear()
        eventStore = EventStore(realm)
        // The adapter outlives view recreation: it is created once, then reattached to each new
        // RecyclerView.
        if (adapter == null) {
            adapter = PlayerHighlightsVerticalRecyclerViewAdapter(
                activity!!, highlightItems, pagingPolicy.isTutorialEnabled(), adapterListener, this, clickListener
            )
            recyclerView!!.setAdapter(adapter)
        } else {
            recyclerView!!.setAdapter(adapter)
        }
        clubRepository = ClubRepository(realm)

        // The feed presenter is created here, before the highlights presenter.
        setupPagination()
        initHighlightsPresenter()

        // The base class's onCreateView runs only after the adapter, listener and presenters are
        // set up.
        super.onCreateView(inflater, container, savedInstanceState)

        return view
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only a switch to landscape dismisses the ads controller; going back to portrait does
            // nothing.
            notifyAdsRefresh()
        }
    }

    override fun showLoading(label: EventLabel?) {

    }

    override fun showError(error: String) {
        // Blank or empty messages produce no toast.
        if (ValidationUtils.hasVisibleText(error)) {
            toastFacade.showTextOffset(error, 1, 1, 0.18f)
        }
    }

    fun showEvent(event: Event) {
        // do nothing
    }

    override fun onDestroyView() {
        if (feedRefresher != null) {
            recyclerView!!.removeOnScrollListener(feedRefresher!!)
        }

        // Unregisters this fragment from EventBus when its view is destroyed.
        EventBus.getDefault().unregister(this)

        if (progressDialog != null) {
            if (progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        }
        progressDialog = null

        toastFacade.cancel()
        // Both presenters are destroyed before super.onDestroyView, while the fragment's fields
        // are still set.
        highlightsPresenter?.destroy()
        feedPresenter?.destroy()
        super.onDestroyView()
    }

    override fun showUserData(userInfoModel: EventModel2) {
        val user: User = UserInfoMapper.fromModel(userInfoModel)
        showUser(user)
    }

    override fun showUser(user: User) {
        // do nothing
    }

    override fun provideFragmentTag(): String {
        return TAG
    }

    override fun getFeedAdapter(): RecyclerView.Adapter<*>? {
        return adapter
    }

    override fun getFeedItemCount(): Int {
        // Throws if called before onCreateView has created the adapter. getTrailingItemCount
        // returns 0 in that case instead.
        return adapter!!.itemCount
    }

    override fun getEmptyMessage(): String? {
        // The empty-state text is the excluded event id, which is null for fragments built by
        // newInstance.
        return excludeEventId
    }

    override fun onRefresh() {
        // The refresh request goes out before the analytics event is sent.
        feedPresenter?.refresh()
        // The analytics event is tracked after the refresh is requested, tagged with
        // this screen's tag.
        EventHighlightsRequest(TAG).sendWithAutoAttach(mixpanel, EventBuilder(exceptionLogger))
    }

    override fun getTrailingItemCount(): Int {
        return if (adapter == null) 0 else adapter!!.itemCount
    }

    private fun initHighlightsPresenter() {
        highlightsPresenter = PersonalHighlightsPresenter(this, commonFactory, eventStore, cacheStore)
    }

    /**
     * A property initializer, so it exists from construction and can be handed to the adapter in
     * onCreateView.
     */
    private val adapterListener: PersonalHighlightsListener = object : PersonalHighlightsListener {
        override fun onHighlightsRequested(request: PlayerPersonalHighlightsRH) {
            highlightsPresenter?.fetchNextPage(request)
        }

        override fun onHighlightsRefreshed(request: PlayerPersonalHighlightsRH) {
            // LOAD_MORE, REFRESH and PULL_TO_REFRESH fetch a page, DEFAULT and DEFAULT_AFTER_ERROR
            // reload everything, and any other purpose is ignored.
            when (request.purpose) {
                RequestPurpose.LOAD_MORE,
                RequestPurpose.REFRESH,
                RequestPurpose.PULL_TO_REFRESH -> highlightsPresenter?.fetchPage(request)

                RequestPurpose.DEFAULT, RequestPurpose.DEFAULT_AFTER_ERROR ->
                    highlightsPresenter?.reloadHighlights(request)

                else -> {}
            }
        }

    }

    private val clickListener: PersonalHighlightClickListener = object : PersonalHighlightClickListener {
        override fun onHighlightClicked(highlight: PlayerPersonalHighlight) {
            if (clipAccess.isClickAllowed()) {
                // The clip opens only if its media source accepts the HD stream type; otherwise a
                // "not available" string resource is used.
                if (EventMediaSource(highlight).accepts(StreamType.HD)) {
                    val i = EventActivity.createIntent(context!!, highlight, feedType, navigationMode, "");
                    // With CLEAR_TOP, if an EventActivity is already in the task, the activities
                    // above it are closed.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity!!.startActivity(i)
                } else {
                    toastFacade.setGravity(R.string.error_clip_not_available, 1, 1)
                }
            }
        }
    }

    override fun showHighlights(highlightsList: List<PPHEventItem>, purpose: RequestPurpose) {
        // The purpose is passed through so the adapter can tell appended pages from reloads.
        adapter?.submitHighlights(highlightsList, purpose)
    }

    override fun onStart() {
        super.onStart()

        // Both presenters start only after super.onStart returns.
        feedPresenter?.start()
        // The highlights presenter starts after the feed presenter. If onCreateView has not run,
        // both are null and nothing starts.
        highlightsPresenter?.start()
    }

    companion object {
        /**
         * The class's simple name, used both as the log tag and as the fragment tag.
         */
        val TAG: String = PersonalHighlightsFragment::class.java.simpleName

        fun getTag(): String {
            return TAG
        }

        private const val EXTRA_CLUB: String = "extra_club"
        private const val EXTRA_SEARCH_WORD: String = "extra_search_word"
        private const val EXCLUDE_EVENT_ID: String = "exclude_event_id"
        private const val EXCLUDE_EVENT_MODE: String = "exclude_event_mode"

        /**
         * The bundle keys must match the literals read back in onCreate.
         */
        fun newInstance(index: Int, generalNavigation: Int): PersonalHighlightsFragment {
            // For example, newInstance(3, 1) gives feedType = 3 and navigationMode = 1 in
            // onCreate.
            val fragment: PersonalHighlightsFragment = PersonalHighlightsFragment()
            val bundle: Bundle = Bundle()
            bundle.putInt("extra_feed_navigation", generalNavigation)
            bundle.putInt("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }
}
