/*
 * Searches teams as the user types and throttles calls so that at most one request goes out per
 * 200 ms window. Input that arrives sooner is retried every 100 ms on a Handler with the newest
 * query until the window opens. Each request asks for 15 teams from offset 0 in the current
 * tenant. Its subscriber shows the result only if that request is newer than the last one
 * displayed, so late replies to old input are discarded. cancelRequests, setTenant and destroy
 * unsubscribe pending requests and drop queued retries.
 */
package app.teams

import android.os.Handler
import android.util.Log
import api.ServiceFactory
import api.TeamsApi
import api.TokenStore
import app.api.ApiHelper
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.event.gson.EventGsonProvider
import app.player.control.Lifecycle
import app.teams2.GetTeamsUseCase
import app.util.ExceptionLogger
import com.syvonex.player.core.presentation.model.team.Team
import errorhandling.ExceptionProcessor
import java.util.concurrent.CopyOnWriteArrayList
import di.CommonFactory

class SearchTeamsPresenter(
        viewSearch: SearchTeamsView?,
        private val tokenProvider: TokenStore,
        private val apiHelper: ApiHelper,
        private val exceptionLogger: ExceptionLogger,
        serviceGenerator: ServiceFactory,
        private val exceptionProcessor: ExceptionProcessor,
        private val schedulersFactory: SchedulersFactory,
        private var tenant: String,
        query: String
) : Lifecycle {
    /**
     * Null after destroy; replies that arrive later are ignored.
     */
    private var view: SearchTeamsView? = null


    private val service: TeamsApi


    /**
     * Requests that have not yet completed or failed; cancelRequests unsubscribes them.
     */
    private val requests = CopyOnWriteArrayList<GetTeamsUseCase>()

    // Time of the last sent request and creation time of the latest displayed request.
    private var lastInputTime: Long = 0
    private var latestRequestTime: Long = 0

    // Flag that shows is request to server issued
    private var requestIssued = false
    /**
     * Latest input. setQuery stores null as empty, and sendRequest refuses to send an empty query.
     */
    private var query: String? = ""
    /**
     * Created in init with the no-argument constructor, so it posts to the Looper of the
     * constructing thread.
     */
    private val handler: Handler


    /**
     * Stamps the time even when the query is empty and nothing is sent, which still holds off the
     * next request for 200 ms. view!! relies on search having checked the view first.
     */
    private fun sendRequest(request: GetTeamsUseCase) {
        updateLastRequestTime()
        if (query != null && query!!.length >= 1) {
            requests.add(request)
            request.execute(TeamsFromServerSubscriber(view!!, request))
            requestIssued = true
        }
    }

    /**
     * Replaces any pending retry with one that calls search 100 ms later with whatever query is
     * current then. That call checks the 200 ms window again and may schedule another retry.
     * Example: input at 1000 ms is sent; input at 1050 ms is retried at 1150, rescheduled to 1250,
     * and sent then, because 1000 + 200 < 1250.
     */
    private fun scheduleSearch() {
        // Nothing to schedule once a request has been issued
        if (!requestIssued) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                if (!requestIssued) {
                    search(query)
                }
            }, 100)
        }
    }

    /**
     * Also advances the mark. Example: with 300 stored, a reply from a request created at 100
     * returns false and is dropped; a reply from one created at 400 returns true and moves the
     * mark to 400.
     */
    private fun isNewerRequest(useCase: GetTeamsUseCase?): Boolean {
        if (latestRequestTime < useCase!!.getCreatedAt()) {
            latestRequestTime = useCase.getCreatedAt()
            return true
        }
        return false
    }

    /**
     * Clearing requestIssued lets scheduleSearch act on the new input.
     */
    private fun setQuery(query: String?) {
        this.query = query ?: ""
        requestIssued = false
    }

    private fun updateLastRequestTime() {
        lastInputTime = System.currentTimeMillis()
    }

    /**
     * Also removes any queued retry, so a cancelled search does not fire later.
     */
    fun cancelRequests() {
        for (request in requests) {
            request.unsubscribe()
        }
        requests.clear()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The use case gets the raw argument, while the length check in sendRequest reads the stored
     * query with null turned into empty.
     */
    fun search(query: String?) {
        setQuery(query)
        if (view != null) {
            if (lastInputTime + 200 < System.currentTimeMillis()) {
                updateLastRequestTime()
                val useCase = GetTeamsUseCase(service,
                        schedulersFactory, 15, 0, tenant, query)
                sendRequest(useCase)
            } else {
                scheduleSearch()
            }
        }
    }


    /**
     * Pending results for the old tenant are cancelled; no new search starts until search is
     * called again.
     */
    fun setTenant(tenant: String) {
        this.tenant = tenant
        cancelRequests()
    }

    override fun destroy() {
        cancelRequests()
        view = null
    }

    override fun start() {
        Log.e("SearchTeamsPresenter", "Method not implemented")
    }

    /**
     * Shows a result only while a view is attached and only if its request is newer than the last
     * one shown.
     */
    private inner class TeamsFromServerSubscriber(viewSearch: SearchTeamsView, private val request: GetTeamsUseCase) : DefaultErrorSubscriber<List<Team>>(viewSearch, "TeamsFromServerSubscriber", exceptionProcessor) {
        override fun onNext(item: List<Team>) {
            Log.d("DefaultErrorSubscriber", "onNext")
            if (this@SearchTeamsPresenter.view == null) {
                Log.e("DefaultErrorSubscriber", "View == null; Can't provide clubs ")
                return
            }
            if (!isNewerRequest(request)) {
                Log.i("DefaultErrorSubscriber", "Skipping previous user input, because of newer request was displayed")
                return
            }
            val presenterView = this@SearchTeamsPresenter.view
            if (presenterView != null) {
                presenterView.showTeams(item)
            }
        }

        override fun onCompleted() {
            // Remove completed request from request queue
            requests.remove(request)
            Log.d("DefaultErrorSubscriber", "onCompleted")
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            // Remove completed request from request queue
            requests.remove(request)
        }
    }

    constructor(viewSearch: SearchTeamsView?, commonFactory: CommonFactory, tenant: String, query: String = "")
            : this(viewSearch, commonFactory.tokenStore, commonFactory.apiHelper,
            commonFactory.exceptionLogger, commonFactory.serviceFactory,
            commonFactory.exceptionProcessor, commonFactory.schedulersFactory,
            tenant, query)


    /**
     * Runs for both constructors. It builds the API client with the access token read once, here.
     */
    init {
        handler = Handler()
        this.view = viewSearch
        service = serviceGenerator.getRxServiceWithConverter(apiHelper, TeamsApi::class.java, tokenProvider.getAccessToken(), EventGsonProvider.getGson())
        setQuery(query)
    }

    companion object
}
