/*
 * Loads the teams for a set of highlight events and shows the events with their teams merged in.
 * The flow starts by reading teams from the local cache. On the first load, an empty cache leads
 * to a server fetch; the response is saved to the repository and the cache is read again. The
 * cached teams are then merged into the events on a background scheduler and handed to the view.
 * Every started use case is tracked in one shared list so that `destroy` or a pull-to-refresh can
 * unsubscribe it.
 */
package app.events

import android.util.Log
import api.TeamsApi
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.error2.UseCase
import app.event.actions.MergeEventsUseCase
import app.event.gson.EventGsonProvider
import app.events3.TeamRepository
import di.CommonFactory
import inject.Provider2
import app.player.control.Lifecycle
import app.teams2.GetCachedTeamsUseCase
import app.teams2.GetTeamsByIdUseCase
import com.syvonex.player.core.api.model.events.team.GetTeamsEntity
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.player_highlight.PPHEventHolder
import com.syvonex.player.core.presentation.model.player_highlight.PPHEventItem
import com.syvonex.player.core.presentation.model.team.Team
import errorhandling.ExceptionProcessor
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList

class PPHEventsPresenter(
    private var view: PlayerHighlightsEventsView?,
    private val factory: CommonFactory,
    private val teamService: TeamsApi,
    private val schedulersFactory: SchedulersFactory,
    private val teamsRepositoryProvider: Provider2<TeamRepository>,
    private val exceptionProcessor: ExceptionProcessor,
    private val eventsHolder: PPHEventHolder
) : Lifecycle {

    /**
     * Holds the use cases that are in flight. Each subscriber removes its own request when it
     * completes or fails, and `cancelRequests` unsubscribes and clears whatever is left.
     */
    private val requests = LinkedList<UseCase>()

    companion object {}

    /**
     * Builds the `TeamsApi` from the factory using the stored access token and the events Gson. It
     * wraps the given events in a new holder, so the presenter owns that holder.
     */
    constructor(
        view: PlayerHighlightsEventsView,
        factory: CommonFactory,
        teamsRepositoryProvider: Provider2<TeamRepository>,
        events: List<Event>
    ) : this(
        view,
        factory,
        factory.serviceFactory.getRxServiceWithConverter(factory.apiHelper, TeamsApi::class.java, factory.tokenStore.getAccessToken(), EventGsonProvider.getGson()) as TeamsApi,
        factory.schedulersFactory,
        teamsRepositoryProvider,
        factory.exceptionProcessor,
        PPHEventHolder().apply {
            this.events = events
        }
    )


    /**
     * Removing through the iterator lets the list be emptied while it is being walked, without a
     * concurrent-modification error.
     */
    private fun cancelRequests() {
        val it = requests.iterator()
        while (it.hasNext()) {
            val useCase = it.next()
            useCase.unsubscribe()
            it.remove()
        }
    }

    private fun loadTeamsFromDatabase(
        holder: PPHEventHolder,
        purpose: RequestPurpose
    ) {
        // The team ids are gathered from both sides of every event into a set. The request is
        // recorded in `requests`, but it is executed only while a view is attached.
        val request =
            GetCachedTeamsUseCase(
                teamsRepositoryProvider,
                collectTeamIds(holder.events)
            )
        requests.add(request)
        view?.let {
            request.execute(TeamsFromDatabaseSubscriber(it, request, holder, purpose))
        }
    }

    private fun loadTeamsFromServer(
        holder: PPHEventHolder,
        purpose: RequestPurpose
    ) {
        // Duplicates collapse in the set. For example, events A vs B and B vs C produce the ids
        // {A, B, C}, so each team is asked for once.
        val ids = HashSet<String>()
        if (holder.events != null) {
            for (event in holder.events!!) {
                event.firstTeam.id?.let { ids.add(it) }
                event.secondTeam.id?.let { ids.add(it) }
            }
        }
        val request = GetTeamsByIdUseCase(teamService, schedulersFactory, ids)
        requests.add(request)
        view?.let {
            request.execute(
                TeamsFromServerSubscriber(
                    it,
                    request,
                    purpose
                )
            )
        }
    }

    private fun collectTeamIds(events: List<Event>?): MutableSet<String> {
        val ids = HashSet<String>()
        if (events != null) {
            for (event in events) {
                event.firstTeam.id?.let {
                    ids.add(
                        it
                    )
                }
                event.secondTeam.id?.let {
                    ids.add(
                        it
                    )
                }
            }
        }
        return ids
    }

    private fun mergeEventTeams(
        holder: PPHEventHolder,
        purpose: RequestPurpose
    ) {
        val teamsById = HashMap<String, Team>()
        holder.teams?.forEach {
            teamsById.put(
                it.id!!,
                it
            )
        }
        // The merge reads the teams stored in the holder. It runs on the background scheduler and
        // delivers its result on the main scheduler, so `onNext` can update the view directly.
        val useCase =
            MergeEventsUseCase(
                holder,
                schedulersFactory.backgroundScheduler(),
                schedulersFactory.mainScheduler()
            )
        requests.add(useCase)
        view?.let {
            useCase.execute(
                MergeEventTeamSubscriber(
                    it,
                    purpose
                )
            )
        }
    }

    /**
     * In-flight work is cancelled before the indicator is hidden, so a late result cannot reopen
     * the UI after the stop.
     */
    private fun stopLoading() {
        cancelRequests()
        view?.hideLoading(null)
    }

    /** Stores the teams from the server and then reloads them from the local cache. */
    private fun saveTeams(
        response: GetTeamsEntity,
        purpose: RequestPurpose
    ) {
        // A new repository is taken for each save and closed in `finally`, even if `fetchTeams`
        // throws. Both the success callback and the error callback reload from the cache, so the
        // view gets whatever was stored.
        val teamRepository = teamsRepositoryProvider.get()
        try {
            teamRepository.fetchTeams(
                response,
                { loadTeamsFromDatabase(eventsHolder, purpose) },
                {
                    it.printStackTrace()
                    loadTeamsFromDatabase(eventsHolder, purpose)
                })
        } finally {
            teamRepository.close()
        }
    }


    /**
     * The view is set to null after cancelling. Any callback that still arrives then hits the
     * `view?.` checks and does not touch the UI.
     */
    override fun destroy() {
        Log.d("PPHEventsPresenter", "destroy")
        stopLoading()
        view = null
    }

    override fun start() {
        loadTeamsFromDatabase(eventsHolder, RequestPurpose.DEFAULT)
    }

    inner class MergeEventTeamSubscriber(
        v: PlayerHighlightsEventsView,
        private val purpose: RequestPurpose,
    ) : DefaultErrorSubscriber<MutableList<PPHEventItem>>(
        v,
        "MergeEventTeamSubscriber",
        exceptionProcessor
    ) {

        override fun onNext(value: MutableList<PPHEventItem>) {
            this@PPHEventsPresenter.view?.apply {
                // A copy of the merged list is passed, so the view does not share the list the use
                // case returned.
                showHighlights(
                    value.toMutableList(),
                    purpose
                )
                showError(null)
                hideLoading(null)
            }
        }

        override fun onCompleted() {
            Log.d("DefaultErrorSubscriber", "onCompleted")
        }

        /**
         * Merge errors are passed to super and the loading indicator is hidden.
         */
        override fun onError(e: Throwable?) {
            super.onError(e)
            Log.d("DefaultErrorSubscriber", "onError")
            this@PPHEventsPresenter.view?.hideLoading(null)
        }
    }

    private inner class TeamsFromDatabaseSubscriber(
        v: PlayerHighlightsEventsView,
        private val request: GetCachedTeamsUseCase,
        private val holder: PPHEventHolder,
        private val purpose: RequestPurpose,
    ) : DefaultErrorSubscriber<MutableList<Team>>(
        v,
        "TeamsFromDatabaseSubscriber",
        factory.exceptionProcessor
    ) {
        override fun onNext(teams: MutableList<Team>) {
            Log.d("DefaultErrorSubscriber", "onNext")
            // Nothing cached yet on the first load: fetch the teams from the server instead.
            if (teams.isEmpty() && purpose == RequestPurpose.DEFAULT) {
                // The follow-up uses REFRESH rather than DEFAULT. This way, when the cache is read
                // again after the server save, an empty result is merged instead of triggering
                // another server fetch, and the cache-server cycle cannot loop.
                loadTeamsFromServer(holder, RequestPurpose.REFRESH)
                return
            }
            // For REFRESH and PULL_TO_REFRESH, an empty list is stored and merged as it is. The
            // result is that the view still receives highlights, even if no teams are found.
            holder.teams = teams
            mergeEventTeams(holder, purpose)
        }

        override fun onCompleted() {
            Log.d("DefaultErrorSubscriber", "onCompleted")
            // Dropping the finished request keeps `requests` limited to work that can still be
            // cancelled.
            requests.remove(request)
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            Log.d("DefaultErrorSubscriber", "onError")
            requests.remove(request)
        }
    }

    private inner class TeamsFromServerSubscriber(
        v: PlayerHighlightsEventsView,
        private val request: GetTeamsByIdUseCase,
        private val purpose: RequestPurpose
    ) : DefaultErrorSubscriber<GetTeamsEntity>(
        v,
        "TeamsFromServerSubscriber",
        factory.exceptionProcessor
    ) {
        override fun onNext(response: GetTeamsEntity) {
            Log.d("DefaultErrorSubscriber", "onNext")
            // The purpose carried here is REFRESH, or PULL_TO_REFRESH, and it flows through
            // `saveTeams` into the cache reload.
            saveTeams(response, purpose)
        }

        override fun onCompleted() {
            Log.d("DefaultErrorSubscriber", "onCompleted")
            requests.remove(request)
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            Log.d("DefaultErrorSubscriber", "onError")
            requests.remove(request)
            // A server failure still falls back to the cache with the same purpose. Since that
            // purpose is never DEFAULT, an empty cache leads to a merge rather than a retry.
            loadTeamsFromDatabase(eventsHolder, purpose)
        }

    }

    fun onPullToRefresh() {
        // Every tracked request is unsubscribed first, so results from an earlier load cannot
        // arrive after this refresh starts.
        cancelRequests()
        if (requests.size == 0) {
            loadTeamsFromServer(eventsHolder, RequestPurpose.PULL_TO_REFRESH)
        } else {
            view?.hideLoading(null)
        }
    }
}
