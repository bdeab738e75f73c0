/*
 * Presenter for loading teams along two paths. loadTeams runs a cached lookup through
 * TeamRepository and passes the teams to showTeams. loadTeamsById fetches a GetTeamsEntity from
 * TeamsApi and hands it to the repository's fetchTeams. On success, it runs the cached lookup
 * again for the same ids. Pending use cases are kept in two lists until their subscribers remove
 * them; destroy unsubscribes them and drops the view.
 */
package app.teams

import android.util.Log
import api.ServiceFactory
import api.TeamsApi
import api.TokenStore
import app.api.ApiHelper
import di.CommonFactory
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.event.gson.EventGsonProvider
import app.events3.TeamRepository
import inject.Provider2
import app.player.control.Lifecycle
import app.teams2.GetCachedTeamsUseCase
import app.teams2.GetTeamsByIdUseCase
import app.util.ExceptionLogger
import com.syvonex.player.core.api.model.events.team.GetTeamsEntity
import com.syvonex.player.core.presentation.model.team.Team
import errorhandling.ExceptionProcessor
import java.util.concurrent.CopyOnWriteArrayList

class TeamsPresenter(
        view: TeamsView?,
        private val accessTokenProvider: TokenStore,
        private val apiHelper: ApiHelper,
        private val exceptionLogger: ExceptionLogger,
        serviceFactory: api.ServiceFactory,
        private val exceptionProcessor: ExceptionProcessor,
        private val schedulersFactory: SchedulersFactory,
        private var apiProvider: Provider2<TeamRepository>
) : Lifecycle {

    /**
     * One list of pending requests per path. CopyOnWriteArrayList lets subscriber callbacks remove
     * entries while destroy iterates over a snapshot.
     */
    private val teamsRequests = CopyOnWriteArrayList<GetCachedTeamsUseCase>()
    private val teamsByIdRequests = CopyOnWriteArrayList<GetTeamsByIdUseCase>()

    /**
     * Set to null by destroy; callbacks read it through null checks, so results that arrive later
     * are not shown.
     */
    private var teamsView: TeamsView? = view

    /**
     * Built once, when the presenter is created, with the access token read at that moment.
     */
    private val teamsApi : TeamsApi = serviceFactory.getRxServiceWithConverter(
            apiHelper,
            TeamsApi::class.java,
            accessTokenProvider.getAccessToken(),
            EventGsonProvider.getGson())

    /**
     * Takes every collaborator except the view and the repository provider from the CommonFactory.
     */
    constructor(view: TeamsView?,
                commonFactory: CommonFactory,
                apiProvider: Provider2<TeamRepository>) : this(
            view,
            commonFactory.tokenStore,
            commonFactory.apiHelper,
            commonFactory.exceptionLogger,
            commonFactory.serviceFactory,
            commonFactory.exceptionProcessor,
            commonFactory.schedulersFactory,
            apiProvider)


    /**
     * Unsubscribes and clears both paths, then drops the view. After this, loadTeamsById logs and
     * returns, and loadTeams returns silently.
     */
    override fun destroy() {
        for (request in teamsByIdRequests) {
            request.unsubscribe()
        }
        teamsByIdRequests.clear()

        for (request in teamsRequests) {
            request.unsubscribe()
        }
        teamsRequests.clear()

        teamsView = null
    }

    fun loadTeams(list: Set<String>) {
        subscribeToTeams(list);
    }

    fun loadTeamsById(list: Set<String>) {
        if (teamsView == null) {
            Log.e(TAG, "Can't get clubs by id; View == null");
            return;
        }

        subscribeToTeamsById(list);
    }

    override fun start() {
        Log.e(TAG, "Method not implemented")
    }

    /**
     * Starts nothing without a view. Otherwise it registers the request before executing it so
     * that destroy can cancel it.
     */
    private fun subscribeToTeams(list: Set<String>) {
        val view = teamsView ?: return

        val request = GetCachedTeamsUseCase(apiProvider, list)

        teamsRequests.add(request)

        request.execute(TeamsServerSubscriber(view, request))
    }

    /**
     * Only reached from loadTeamsById after its view check, which the !! relies on.
     */
    private fun subscribeToTeamsById(list: Set<String>) {
        val request = GetTeamsByIdUseCase(teamsApi, schedulersFactory, list)
        request.execute(TeamsSubscriber(teamsView!!, request))
        teamsByIdRequests.add(request)

    }

    /**
     * The entity from the by-id request is not shown directly; it goes through the repository,
     * which then triggers the cached path.
     */
    private inner class TeamsSubscriber constructor(view: TeamsView, private val request: GetTeamsByIdUseCase) : DefaultErrorSubscriber<GetTeamsEntity>(view, "TeamsSubscriber", exceptionProcessor) {

        override fun onNext(item: GetTeamsEntity) {
            Log.d("DefaultErrorSubscriber", "onNext");

            if (teamsView == null) {
                Log.e("DefaultErrorSubscriber", "Can't perform onNext(); ClubView == null;")
                return;
            }

            // Reuses the ids the request was built with, so the cached lookup asks for the same
            // set.
            requestTeamsEntity(item, request.getIds())
        }

        override fun onCompleted() {
            teamsByIdRequests.remove(request);
            Log.d("DefaultErrorSubscriber", "onCompleted");
        }

        /**
         * Besides the base class handling, also tells the view, if it is still attached.
         */
        override fun onError(e: Throwable?) {
            super.onError(e);

            teamsView?.showError();
        }
    }

    /**
     * Delivers cached teams to the view and removes its request on completion or on error.
     */
    private inner class TeamsServerSubscriber constructor(teamsView: TeamsView, private val request: GetCachedTeamsUseCase) : DefaultErrorSubscriber<List<Team>>(teamsView, "TeamsFromServerSubscriber", exceptionProcessor) {

        override fun onNext(item: List<Team>) {
            Log.d("DefaultErrorSubscriber", "onNext");

            if (teamsView == null) {
                Log.e("DefaultErrorSubscriber", "View == null; Can't provide clubs ");
                return;
            }

            teamsView?.showTeams(item)
        }

        override fun onCompleted() {
            teamsRequests.remove(request);
            Log.d("DefaultErrorSubscriber", "onCompleted");
        }

        override fun onError(e: Throwable?) {
            super.onError(e);

            teamsRequests.remove(request);
        }
    }

    /**
     * Gets a repository from the provider for this one fetch. On success it reloads the ids from
     * cache; on failure it prints the trace and shows the error. The finally block closes the
     * repository once fetchTeams returns or throws.
     */
    private fun requestTeamsEntity(getTeamsEntity: GetTeamsEntity, ids: Set<String>) {
        val teamRepository = apiProvider.get()

        try {
            teamRepository.fetchTeams(getTeamsEntity, {
                subscribeToTeams(ids)
            },
                    {throwable ->
                        throwable.printStackTrace()
                        teamsView?.showError()
                    }
            )
        } finally {
            teamRepository.close()
        }
    }

    companion object {
        private const val TAG = "TeamsPresenter"
    }
}
