/*
 * Loads a player's personal highlight events for a view, preferring the local database and falling
 * back to the server. Each load is a use case kept in requests so cancelRequests can stop it, and
 * its subscriber chains the next step. A database load yields events, cached teams are attached
 * through MergeEventsUseCase, and the merged items are shown. A server load saves the page,
 * fetches that page's teams, then reads the database again. RequestPurpose is passed through every
 * step to choose the branch, and a failure ends in one fallback database load.
 */
package app.events

import android.util.Log
import api.EventService
import api.TeamsApi
import app.api.ContentOffsetStore
import app.api.TimeoutHelper
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.error2.UseCase
import app.event.actions.MergeEventsUseCase
import app.event.gson.EventGsonProvider
import app.events2.EventsLoader2
import app.events2.EventsPageLoader
import app.events3.EventStore
import app.events3.TeamRepository
import app.player.control.Lifecycle
import app.teams2.GetCachedTeamsUseCase
import app.teams2.GetTeamsByIdUseCase
import com.syvonex.player.core.api.model.events.GetEventsEntity
import com.syvonex.player.core.api.model.events.team.GetTeamsEntity
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.player_highlight.PPHEventHolder
import com.syvonex.player.core.presentation.model.player_highlight.PPHEventItem
import com.syvonex.player.core.presentation.model.team.Team
import di.CommonFactory
import errorhandling.ExceptionProcessor
import inject.Provider2
import java.util.HashMap
import java.util.LinkedList

/**
 * start begins the first load and destroy cancels pending work and drops the view.
 */
class PlayerHighlightsEventsPresenter(
    view: PlayerHighlightsEventsView,
    private val factory: CommonFactory,
    private val eventService: EventService,
    private val teamService: TeamsApi,
    private val paginationHelper: ContentOffsetStore,
    private val timeoutHelper: TimeoutHelper,
    private val eventsHelper: EventStore?,
    private val schedulersFactory: SchedulersFactory,
    private val teamsRepositoryProvider: Provider2<TeamRepository>,
    private val exceptionProcessor: ExceptionProcessor
) : Lifecycle {

    /**
     * Nullable so destroy can detach the view. Loads started after that are added to requests but
     * never executed, and callbacks that read this field skip UI work.
     */
    private var view: PlayerHighlightsEventsView? = view
    /**
     * Number of pages issued by the latest refreshEventsInPages.
     */
    private var requestCount: Int = 0
    /**
     * Counts down from requestCount as refresh pages arrive. At zero, processEventsResponse
     * reloads the database.
     */
    private var pendingRefreshCount: Int = 0
    /**
     * Size of the database result that started a refresh, taken as the total number of events to
     * request again.
     */
    private var eventCount: Int = 0
    /**
     * Every started use case, so cancelRequests can unsubscribe it. Subscribers remove their own
     * request when it completes or fails.
     */
    private val requests = LinkedList<UseCase>()
    /**
     * Only a staging queue: refreshEventsInPages fills it, then moves each loader into requests
     * while executing it.
     */
    private val refreshRequests = LinkedList<EventsPageLoader>()

    /**
     * Builds the event and team services from the factory with the access token, read once here,
     * and EventGsonProvider's Gson. The other helpers also come from the factory.
     */
    constructor(
        view: PlayerHighlightsEventsView,
        factory: CommonFactory,
        eventsHelper: EventStore?,
        teamsRepositoryProvider: Provider2<TeamRepository>
    ) : this(
        view,
        factory,
        factory.serviceFactory.getRxServiceWithConverter(factory.apiHelper, EventService::class.java, factory.tokenStore.getAccessToken(), EventGsonProvider.getGson()),
        factory.serviceFactory.getRxServiceWithConverter(factory.apiHelper, TeamsApi::class.java, factory.tokenStore.getAccessToken(), EventGsonProvider.getGson()),
        factory.contentOffsetStore,
        factory.timeoutHelper,
        eventsHelper,
        factory.schedulersFactory,
        teamsRepositoryProvider,
        factory.exceptionProcessor
    )

    /**
     * Removing through each iterator lets the list be emptied while it is walked.
     */
    private fun cancelRequests() {
        val refreshIterator = refreshRequests.iterator()
        while (refreshIterator.hasNext()) {
            refreshIterator.next().unsubscribe()
            refreshIterator.remove()
        }
        val requestIterator = requests.iterator()
        while (requestIterator.hasNext()) {
            requestIterator.next().unsubscribe()
            requestIterator.remove()
        }
    }

    /**
     * Called before a fresh first page is saved, so the save is not wiped with the old highlights.
     * It does nothing without an EventStore.
     */
    private fun notifyEventsHelper() {
        eventsHelper?.deletePlayerHighlights()
    }

    /**
     * EventsFromDatabaseSubscriber then uses the purpose to decide whether to show the events, go
     * to the server or start a refresh.
     */
    private fun loadEventsFromDatabase(purpose: RequestPurpose) {
        val request = EventsLoader2(highlightsLabel, factory, null, null)
        requests.add(request)
        view?.let { request.execute(EventsFromDatabaseSubscriber(it, request, purpose)) }
    }

    /**
     * Requests EVENTS_PAGE_SIZE events from the stored offset. refresh resets that offset to 0,
     * and each non-empty database load sets it to the stored count, so a load-more continues after
     * what is already stored.
     */
    private fun loadEventsFromServer(purpose: RequestPurpose) {
        val request = EventsPageLoader(
            highlightsLabel,
            paginationHelper.getOffset("PlayerPersonalHighlightsEvents"),
            EVENTS_PAGE_SIZE,
            true,
            eventService
        )
        requests.add(request)
        view?.let { request.execute(EventsFromServerSubscriber(it, request, purpose)) }
    }

    /**
     * The subscriber attaches the cached teams for these ids to the holder and merges them.
     */
    private fun loadTeamsFromDatabase(eventHolder: PPHEventHolder, purpose: RequestPurpose) {
        val request = GetCachedTeamsUseCase(teamsRepositoryProvider, collectTeamIds(eventHolder.events))
        requests.add(request)
        view?.let { request.execute(TeamsFromDatabaseSubscriber(it, request, eventHolder, purpose)) }
    }

    /**
     * Gathers the distinct non-null ids of both teams of each event in the page; null data gives
     * an empty set.
     */
    private fun loadTeamsFromServer(purpose: RequestPurpose, eventsEntity: GetEventsEntity) {
        val teamsId: MutableSet<String> = kotlin.collections.HashSet()
        eventsEntity.data?.let {
            for (eventEntity in it) {
                eventEntity.attributes?.gameInfo?.team1Id?.let { team1Id -> teamsId.add(team1Id) }
                eventEntity.attributes?.gameInfo?.team2Id?.let { team2Id -> teamsId.add(team2Id) }
            }
        }
        val request = GetTeamsByIdUseCase(teamService, schedulersFactory, teamsId)
        requests.add(request)
        view?.let { request.execute(TeamsFromServerSubscriber(it, request, purpose)) }
    }

    /**
     * Null events give an empty set, and ids shared by several events collapse in the set.
     */
    private fun collectTeamIds(events: List<Event>?): Set<String> {
        val ids: MutableSet<String> = kotlin.collections.HashSet()
        events?.forEach {
            it.firstTeam.id?.let { id1 -> ids.add(id1) }
            it.secondTeam.id?.let { id2 -> ids.add(id2) }
        }
        return ids
    }

    // Re-requests every already loaded event from the server, in pages of at most MAX_EVENTS_PER_PAGE_SIZE
    private fun refreshEventsInPages() {
        // For example, 45 gives pages (0,20), (20,20), then 45 > 60 fails, leaving (40,5): three
        // requests. 40 gives (0,20), then 40 > 40 fails, leaving (20,20). 15 skips the loop and
        // makes one request (0,15).
        var tempCount = eventCount
        var offset = 0
        // This local count shadows the field and is copied into it only after all loaders are
        // queued.
        var requestCount = 0
        if (tempCount > MAX_EVENTS_PAGE_SIZE) {
            if (tempCount > MAX_EVENTS_PER_PAGE_SIZE) {
                do {
                    requestCount++
                    refreshRequests.add(
                        EventsPageLoader(
                            highlightsLabel,
                            offset,
                            MAX_EVENTS_PER_PAGE_SIZE,
                            true,
                            eventService
                        )
                    )
                    offset += MAX_EVENTS_PER_PAGE_SIZE
                } while (tempCount > offset + MAX_EVENTS_PER_PAGE_SIZE)
            }
            // The remainder here is always from 1 to MAX_EVENTS_PER_PAGE_SIZE, because the loop
            // stops once at most one full page is left.
            tempCount -= offset
            if (tempCount > 0) {
                requestCount++
                refreshRequests.add(
                    EventsPageLoader(
                        highlightsLabel,
                        offset,
                        tempCount,
                        true,
                        eventService
                    )
                )
            }
        } else {
            requestCount++
            refreshRequests.add(
                EventsPageLoader(
                    highlightsLabel,
                    0,
                    tempCount,
                    true,
                    eventService
                )
            )
        }
        // Both counters are set before any loader runs, so even the earliest answer sees the full
        // counts.
        this.requestCount = requestCount
        this.pendingRefreshCount = requestCount
        while (!refreshRequests.isEmpty()) {
            val request: EventsPageLoader = refreshRequests.poll()
            requests.add(request)
            view?.let { request.execute(EventsFromServerSubscriber(it, request, RequestPurpose.REFRESH)) }
        }
    }

    /**
     * A cached team with a null id makes the !! below throw before the merge starts.
     */
    private fun mergeEventsWithTeams(eventHolder: PPHEventHolder, purpose: RequestPurpose) {
        val teamsInfo: MutableMap<String, Team> = HashMap()
        eventHolder.teams?.forEach {
            teamsInfo[it.id!!] = it
        }

        val scheduler = schedulersFactory.backgroundScheduler()
        val mainScheduler = schedulersFactory.mainScheduler()
        val useCase = MergeEventsUseCase(eventHolder, scheduler, mainScheduler)
        requests.add(useCase)
        view?.let { useCase.execute(MergeEventTeamSubscriber(it, purpose)) }
    }

    /**
     * Runs one database load with DEFAULT_AFTER_ERROR. If that load fails or comes back empty,
     * this purpose blocks any further retry or server request, so errors cannot loop.
     */
    private fun handleError(purpose: RequestPurpose) {
        if (purpose != RequestPurpose.DEFAULT_AFTER_ERROR) {
            loadEventsFromDatabase(RequestPurpose.DEFAULT_AFTER_ERROR)
        }

        view?.let { view ->
            view.hideLoading(null)
        }
    }

    /**
     * Server responses record the time for this label, and TimeoutHelper judges whether it is too
     * old.
     */
    private fun isTimedOut(): Boolean {
        return timeoutHelper.hasTimedOut(highlightsLabel)
    }

    /**
     * Only destroy calls this: it cancels work and hides loading but starts no load.
     */
    private fun resetAndRefresh() {
        cancelRequests()
        view?.hideLoading(null)
    }

    /**
     * Saves the page first. Pull-to-refresh and load-more then fetch the page's teams, refresh
     * waits for its last page, and other purposes read the database again with the same purpose.
     */
    private fun processEventsResponse(eventsResponse: GetEventsEntity, eventLabel: EventLabel, purpose: RequestPurpose) {
        eventsHelper?.saveEvents(eventsResponse, eventLabel)
        when (purpose) {
            RequestPurpose.PULL_TO_REFRESH,
            RequestPurpose.LOAD_MORE -> loadTeamsFromServer(purpose, eventsResponse)
            RequestPurpose.REFRESH -> {
                // reload from the database only once every refresh page has arrived
                if (pendingRefreshCount == 0) {
                    loadEventsFromDatabase(RequestPurpose.DEFAULT)
                }
            }
            else -> {
                loadEventsFromDatabase(purpose)
            }
        }
    }

    /**
     * A new repository is taken for each response and closed in finally even if fetchTeams throws.
     * The callback reads the database again with the same purpose, and StackTracePrinter receives
     * errors.
     */
    private fun processTeamsResponse(getTeamsEntity: GetTeamsEntity, purpose: RequestPurpose) {
        val teamRepository = teamsRepositoryProvider.get()
        try {
            teamRepository.fetchTeams(getTeamsEntity, { loadEventsFromDatabase(purpose) }, StackTracePrinter)
        } finally {
            teamRepository.close()
        }
    }

    /**
     * Drops pending work and rewinds the offset and timeout. When no request is still tracked, it
     * loads the first server page as PULL_TO_REFRESH, which clears stored highlights before
     * saving.
     */
    fun refresh() {
        cancelRequests()
        paginationHelper.setOffset("PlayerPersonalHighlightsEvents", 0)
        timeoutHelper.resetTimeout(highlightsLabel)
        if (requests.size == 0 && refreshRequests.size == 0) {
            loadEventsFromServer(RequestPurpose.PULL_TO_REFRESH)
        } else {
            view?.hideLoading(null)
        }
    }

    /**
     * Appends the next page from the stored offset, then its teams are fetched and the database is
     * read again as LOAD_MORE.
     */
    fun loadMore() {
        loadEventsFromServer(RequestPurpose.LOAD_MORE)
    }

    override fun destroy() {
        Log.d("PPHEventsPresenter", "destroy")
        resetAndRefresh()
        view = null
    }

    /**
     * A timed-out cache is read with REFRESH so every stored event is requested again; otherwise
     * stored events are shown as they are.
     */
    override fun start() {
        if (isTimedOut()) {
            loadEventsFromDatabase(RequestPurpose.REFRESH)
        } else {
            loadEventsFromDatabase(RequestPurpose.DEFAULT)
        }
    }

    /**
     * ---------------- Inners ----------------
     */

    inner class EventsFromDatabaseSubscriber(
        view: PlayerHighlightsEventsView,
        private val request: UseCase,
        private val purpose: RequestPurpose
    ) : DefaultErrorSubscriber<List<Event>>(view, "EventsFromDatabaseSubscriber", exceptionProcessor) {
        /**
         * An empty result with PULL_TO_REFRESH or DEFAULT_AFTER_ERROR ends the flow, since the
         * server was just asked or has failed. Any other purpose starts a pull-to-refresh.
         */
        override fun onNext(t: List<Event>) {
            Log.d("DefaultErrorSubscriber", "onNext: " + "Database, " + t.size)
            when {
                t.isEmpty() -> when (purpose) {
                    RequestPurpose.PULL_TO_REFRESH, RequestPurpose.DEFAULT_AFTER_ERROR -> {
                        this@PlayerHighlightsEventsPresenter.view?.let { view ->
                            view.hideLoading(null)
                        }
                    }
                    else -> loadEventsFromServer(RequestPurpose.PULL_TO_REFRESH)
                }
                else -> {
                    // For example, 30 stored events make the next LOAD_MORE start at offset 30.
                    paginationHelper.setOffset("PlayerPersonalHighlightsEvents", t.size)
                    val holder = PPHEventHolder().apply {
                        events = t
                    }
                    when (purpose) {
                        // REFRESH shows nothing yet; its pages end in a DEFAULT database load that
                        // does.
                        RequestPurpose.REFRESH -> {
                            eventCount = t.size
                            refreshEventsInPages()
                        }
                        else -> loadTeamsFromDatabase(holder, purpose)
                    }
                }
            }
        }

        override fun onCompleted() {
            Log.d("DefaultErrorSubscriber", "onCompleted")
            requests.remove(request)
        }

        /**
         * Here the error goes straight to the fallback load without passing through
         * DefaultErrorSubscriber.
         */
        override fun onError(e: Throwable?) {
            Log.d("DefaultErrorSubscriber", "onError")
            requests.remove(request)
            handleError(purpose)
        }
    }

    inner class EventsFromServerSubscriber constructor(
        view: PlayerHighlightsEventsView,
        private val request: EventsPageLoader,
        private val purpose: RequestPurpose
    ) : DefaultErrorSubscriber<GetEventsEntity>(view, "EventsFromServerSubscriber", exceptionProcessor) {
        /**
         * Recording first restarts the timeout from this response.
         */
        override fun onNext(t: GetEventsEntity) {
            timeoutHelper.recordTime(highlightsLabel)
            when (purpose) {
                RequestPurpose.PULL_TO_REFRESH -> {
                    notifyEventsHelper()
                }
                RequestPurpose.REFRESH -> {
                    // Decrement, then compare. With 3 pages the first arrival gives 3 - 2 == 1, so
                    // highlights are cleared exactly once, before that first page is saved; later
                    // arrivals give 2 and 3.
                    if (requestCount - (--pendingRefreshCount) == 1) {
                        notifyEventsHelper()
                    }
                }
                else -> {
                }
            }
            // The clearing above must come before this save, or the page just fetched would be
            // deleted too.
            processEventsResponse(t, highlightsLabel, purpose)
        }

        override fun onCompleted() {
            Log.d("DefaultErrorSubscriber", "onCompleted")
            requests.remove(request)
        }

        override fun onError(e: Throwable?) {
            Log.d("DefaultErrorSubscriber", "onError")
            requests.remove(request)
            handleError(purpose)
        }
    }

    private inner class TeamsFromDatabaseSubscriber(
        view: PlayerHighlightsEventsView,
        private val request: GetCachedTeamsUseCase,
        private val holder: PPHEventHolder,
        private val purpose: RequestPurpose
    ) : DefaultErrorSubscriber<List<Team>>(view, "TeamsFromDatabaseSubscriber", factory.exceptionProcessor) {
        override fun onNext(t: List<Team>) {
            Log.d("DefaultErrorSubscriber", "onNext")
            // The holder already carries the database events; adding the teams completes it for
            // the merge.
            holder.teams = t
            mergeEventsWithTeams(holder, purpose)
        }

        override fun onCompleted() {
            Log.d("DefaultErrorSubscriber", "onCompleted")
            requests.remove(request)
        }

        override fun onError(e: Throwable?) {
            // Passes the error to DefaultErrorSubscriber before the fallback load.
            super.onError(e)
            Log.d("DefaultErrorSubscriber", "onError")
            requests.remove(request)
            handleError(purpose)
        }
    }

    private inner class TeamsFromServerSubscriber(
        view: PlayerHighlightsEventsView,
        private val request: GetTeamsByIdUseCase,
        private val purpose: RequestPurpose
    ) : DefaultErrorSubscriber<GetTeamsEntity>(view, "TeamsFromServerSubscriber", factory.exceptionProcessor) {
        override fun onNext(t: GetTeamsEntity) {
            Log.d("DefaultErrorSubscriber", "onNext")
            // Stores the fetched teams; the repository callback then reads the database with this
            // purpose.
            processTeamsResponse(t, purpose)
        }

        override fun onCompleted() {
            Log.d("DefaultErrorSubscriber", "onCompleted")
            requests.remove(request)
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            Log.d("DefaultErrorSubscriber", "onError")
            requests.remove(request)
            handleError(purpose)
        }
    }

    inner class MergeEventTeamSubscriber(
        view: PlayerHighlightsEventsView,
        private val purpose: RequestPurpose
    ) : DefaultErrorSubscriber<List<PPHEventItem>>(view, "MergeEventTeamSubscriber", exceptionProcessor) {
        /**
         * Copies the items into a mutable list for the view, then ends loading. Nothing happens
         * once destroy has cleared the view.
         */
        override fun onNext(t: List<PPHEventItem>) {
            this@PlayerHighlightsEventsPresenter.view?.let { view ->
                view.showHighlights(t.toMutableList(), purpose)
                view.hideLoading(null)
            }
        }

        override fun onCompleted() {
            Log.d("DefaultErrorSubscriber", "onCompleted")
        }

        override fun onError(e: Throwable?) {
            Log.d("DefaultErrorSubscriber", "onError")
            handleError(purpose)
        }
    }

    companion object {
        /**
         * Page size for pull-to-refresh and load-more server pages.
         */
        private const val EVENTS_PAGE_SIZE = 10
        /**
         * Up to this many stored events, a refresh uses a single request.
         */
        private const val MAX_EVENTS_PAGE_SIZE = 10
        /**
         * Size of each full page a larger refresh requests.
         */
        private const val MAX_EVENTS_PER_PAGE_SIZE = 20
        private val highlightsLabel = EventLabel.PLAYER_PERSONAL_HIGHLIGHTS_EVENTS
    }
}
