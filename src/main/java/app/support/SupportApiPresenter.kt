/*
 * Checks API version support against the backend. refresh starts one request each for production,
 * staging and development and reports each answer to the view. start checks the app's own
 * configured backend and may show an update dialog. Each refresh request gets its own URL provider
 * and service, runs at once and is tracked in pendingRequests, so a later refresh or destroy can
 * unsubscribe it. refresh needs the view, destroy clears it, and after that the subscribers stop
 * reporting.
 */
package app.support

import android.util.Log
import api.ApiVersionApi
import api.ServerUrlProvider
import app.api.ApiHelper
import app.api.Environment2
import app.error2.DefaultErrorSubscriber
import app.error2.UseCase
import app.event.gson.EventGsonProvider
import app.player.control.ErrorView
import app.player.control.Lifecycle
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.api.model.support.ApiSupportEntity
import errorhandling.ExceptionProcessor
import di.CommonFactory
import rx.Observable
import java.util.LinkedList

class SupportApiPresenter @JvmOverloads constructor(
    private val factory: CommonFactory, private val urls: Map<Environment2, String>,
    private var view: SupportView? = null
) : Lifecycle {
    /**
     * Holds the running version check, so a second start cancels it first.
     */
    private var startRequest: ApiRequest? = null
    private val pendingRequests = LinkedList<UseCase>()
    private val apiHelper: ApiHelper
    private val service: ApiVersionApi
    /**
     * Builds the service from a provider bound to type and the URL map, then executes at once; the
     * caller must already have checked that view is set.
     */
    private fun createRequest(type: Environment2): ApiRequest {
        val serverUrlProvider = ServerUrlProvider(
            factory.preferences, type, urls
        )
        val service = factory.serviceFactory
            .getRxServiceWithConverter(serverUrlProvider, ApiVersionApi::class.java, null, EventGsonProvider.getGson())
        val request = ApiRequest(serverUrlProvider, service)
        request.execute(SupportRequestSubscriber(view!!, true, request))
        return request
    }

    /**
     * Only refresh requests are cancelled here; once view is cleared, subscribers skip
     * showSupport.
     */
    override fun destroy() {
        for (request in pendingRequests) {
            request.unsubscribe()
        }
        pendingRequests.clear()
        view = null
    }

    /**
     * Cancels earlier requests before adding new ones, so the view gets answers only from the
     * latest round.
     */
    fun refresh() {
        if (view == null) {
            Log.e(TAG, " Bad configuration; view = null.")
            return
        }
        for (r in pendingRequests) {
            r.unsubscribe()
        }
        pendingRequests.clear()
        pendingRequests.add(createRequest(Environment2.PRODUCTION))
        pendingRequests.add(createRequest(Environment2.STAGING))
        pendingRequests.add(createRequest(Environment2.DEVELOPMENT))
    }

    /**
     * Uses the service built in init against the factory's ApiHelper, not a per-environment
     * provider.
     */
    override fun start() {
        startRequest?.unsubscribe()
        val request = ApiRequest(
            apiHelper, service
        )
        request.execute(
            AppVersionSubscriber(factory.exceptionProcessor)
        )
        startRequest = request
    }

    private inner class SupportRequestSubscriber(
        errorView: ErrorView, createNewExceptionProcessor: Boolean,
        private val request: ApiRequest
    ) : DefaultErrorSubscriber<ApiSupportEntity>(
        errorView, "SupportRequestSubscriber", factory.exceptionProcessor,
        createNewExceptionProcessor
    ) {
        override fun onNext(item: ApiSupportEntity) {
            super.onNext(item)
            // True only when attributes exist and isSupported is true; a missing flag counts as
            // unsupported.
            val support =
                item.data?.attributes != null && (item.data!!.attributes!!.isSupported ?: false)
            if (view != null) {
                view!!.showSupport(request.serverUrlProvider.getEnvironmentType(), support)
            }
        }

        /**
         * Completed requests leave pendingRequests; a request that errors stays there until the
         * next refresh or destroy clears the list.
         */
        override fun onCompleted() {
            super.onCompleted()
            pendingRequests.remove(request)
        }

        /**
         * A failure is reported to the view as unsupported for that environment.
         */
        override fun onError(e: Throwable?) {
            super.onError(e)
            if (view != null) {
                view!!.showSupport(request.serverUrlProvider.getEnvironmentType(), false)
            }
        }
    }

    private inner class AppVersionSubscriber(exceptionProcessor: ExceptionProcessor) :
        DefaultErrorSubscriber<ApiSupportEntity>(null, "DefaultErrorSubscriber", exceptionProcessor, true) {
        override fun onNext(item: ApiSupportEntity) {
            super.onNext(item)
            val attributes = item.data?.attributes
            if (attributes != null) {
                // Deprecated and still supported passes 2 to the update dialog, deprecated and
                // unsupported passes 1, and a current version only logs.
                if (attributes.isDeprecated!!) {
                    // Dialog type depends on whether the deprecated version is still supported
                    if (attributes.isSupported!!) {
                        SyvonexApplication.getInstance()
                            .showApplicationUpdateDialog(2, null)
                    } else {
                        SyvonexApplication.getInstance().showApplicationUpdateDialog(1, null)
                    }
                } else {
                    Log.i(tag, "Using last app version")
                }
            }
        }

        override fun onCompleted() {
            super.onCompleted()
            // Unsubscribes whatever request startRequest holds once the check finishes.
            startRequest?.unsubscribe()
        }
    }

    /**
     * Asks the backend that serverUrlProvider points at whether its API version is supported.
     */
    private inner class ApiRequest(val serverUrlProvider: ApiHelper, service: ApiVersionApi) :
        app.error2.ApiRequest<ApiVersionApi>(factory.schedulersFactory.backgroundScheduler(), factory.schedulersFactory.mainScheduler(), service) {
        /**
         * The query carries serverUrlProvider's API version string.
         */
        override fun buildObservable(): Observable<ApiSupportEntity> = service.getApiSupport(serverUrlProvider.getApiVersionString())
    }

    companion object {
        private const val TAG = "SupportApiPresenter"
    }

    /**
     * The start service is built once here with the factory's own ApiHelper, whereas refresh
     * builds a new one for each request.
     */
    init {
        apiHelper = factory.apiHelper
        service = factory.serviceFactory
            .getRxServiceWithConverter(apiHelper, ApiVersionApi::class.java, null, EventGsonProvider.getGson())
    }
}
