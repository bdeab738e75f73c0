/*
 * Fetches a personal cut clip by id and passes it to an OrientationHelper view, along with an
 * optional Bundle that is handed back unchanged. Each loadCutClip call builds a fresh CutClipsApi
 * service with the current access token. It runs the request as a use case and records it in a
 * queue, so destroy() can unsubscribe every request still pending. A subscriber removes its use
 * case from the queue on completion. On error it tells the view whether the clip was missing (HTTP
 * 404) or failed for another reason.
 */
package app.alletor

import android.os.Bundle
import api.CutClipsApi
import api.ServiceFactory
import api.TokenStore
import app.api.ApiHelper
import di.CommonFactory
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.error2.UseCase
import app.event.gson.EventGsonProvider
import app.player.control.ErrorView
import app.player.control.Lifecycle
import errorhandling.ExceptionProcessor
import com.syvonex.player.core.presentation.model.PersonalClip
import retrofit2.HttpException
import java.util.concurrent.ConcurrentLinkedQueue

class CutClipLoader(view: OrientationHelper?,
                    private val exceptionProcessor: ExceptionProcessor,
                    private val apiHelper: ApiHelper,
                    private val accessToken: TokenStore,
                    private val schedulersFactory: SchedulersFactory,
                    private val serviceGenerator: ServiceFactory) : Lifecycle {
    private var view: OrientationHelper? = view
    /**
     * Holds use cases that have not completed; entries leave only in onCompleted, so an errored
     * one stays until destroy() clears the queue.
     */
    private val runningUseCases = ConcurrentLinkedQueue<UseCase>()

    constructor(commonFactory: CommonFactory, view: OrientationHelper) : this(view,
            commonFactory.exceptionProcessor,
            commonFactory.apiHelper,
            commonFactory.tokenStore,
            commonFactory.schedulersFactory,
            commonFactory.serviceFactory)

    fun loadCutClip(cutClipId: String, bundle: Bundle?) {
        // A local copy keeps the null check valid for the rest of the method even if destroy()
        // clears the field meanwhile.
        val view = view
        if (view != null) {
            // The token is read per call, so each request uses whatever access token the store
            // holds at that moment.
            val cutClipService = serviceGenerator.getRxServiceWithConverter(
                    apiHelper,
                    CutClipsApi::class.java,
                    accessToken.getAccessToken(),
                    EventGsonProvider.getGson())
            val backgroundScheduler = schedulersFactory.backgroundScheduler()
            val mainScheduler = schedulersFactory.mainScheduler()
            val useCase = app.clip.usecase.CutClipLoader(backgroundScheduler, mainScheduler, cutClipService, cutClipId)
            useCase.execute(LoadCutClipSubscriber(view, exceptionProcessor, useCase, bundle))
            runningUseCases.add(useCase)
        }
    }

    override fun destroy() {
        for (useCase in runningUseCases) {
            useCase.unsubscribe()
        }
        runningUseCases.clear()
        view = null
    }

    override fun start() {
    }

    /**
     * The bundle is kept per request so each loaded clip goes back to the view with the state it
     * was asked for with.
     */
    private inner class LoadCutClipSubscriber(errorView: ErrorView,
                                              exceptionProcessor: ExceptionProcessor,
                                              private val useCase: app.clip.usecase.CutClipLoader,
                                              private val bundle: Bundle?) : DefaultErrorSubscriber<PersonalClip>(errorView,
            "DefaultErrorSubscriber", exceptionProcessor) {
        override fun onNext(item: PersonalClip) {
            super.onNext(item)
            view?.onCutClipLoaded(item, bundle)
        }

        override fun onCompleted() {
            super.onCompleted()
            runningUseCases.remove(useCase)
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            // A 404 from the server means the clip is missing; any other error, including one that
            // is not HTTP, counts as a load failure, and both report the use case's clip id.
            if (e is HttpException && e.code() == 404) {
                view?.onCutClipNotFound(useCase.getCutClipId())
            } else {
                view?.onCutClipLoadFailed(useCase.getCutClipId())
            }
        }
    }
}
