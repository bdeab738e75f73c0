/*
 * Creates a highlight from HighlightData through a CreateHighlightFromData use case and shows
 * either the result or an error on the view. start() may be called more than once: each call
 * unsubscribes the previous use case and builds a new one from the current highlightData, which
 * updateHighlightData() can replace between calls. destroy() unsubscribes the running use case and
 * drops the view. ServerSubscriber reads the view field when a result arrives, so results that
 * come after destroy() are not shown. The companion create() builds every dependency from a
 * CommonFactory.
 */
package highlight.presenter

import api.CutClipsApi
import app.api.TimeoutHelper
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.event.gson.EventGsonProvider
import app.player.control.ErrorView
import app.player.control.Lifecycle
import com.syvonex.player.core.api.model.events.HighlightData
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import errorhandling.ExceptionProcessor
import di.CommonFactory
import highlight.usecase.CreateHighlightFromData

class CreateHighlightPresenter(
    highlightView: CreateHighlightView?,
    service: CutClipsApi,
    schedulersFactory: SchedulersFactory,
    timeoutHelper: TimeoutHelper,
    exceptionProcessor: ExceptionProcessor,
    highlightData: HighlightData
) : Lifecycle {

    private var useCase: CreateHighlightFromData? = null
    private var view: CreateHighlightView?
    private val service: CutClipsApi
    private val exceptionProcessor: ExceptionProcessor
    private val timeoutHelper: TimeoutHelper
    private val schedulersFactory: SchedulersFactory
    private var highlightData: HighlightData

    init {
        view = highlightView
        this.service = service
        this.schedulersFactory = schedulersFactory
        this.timeoutHelper = timeoutHelper
        this.exceptionProcessor = exceptionProcessor
        this.highlightData = highlightData
    }

    /**
     * Only stores the data. It takes effect on the next start(), and a use case that is already
     * running keeps the data it was built with.
     */
    fun updateHighlightData(highlightData: HighlightData) {
        this.highlightData = highlightData
    }

    @Override
    override fun destroy() {
        useCase?.unsubscribe()
        view = null
    }

    @Override
    override fun start() {
        if (view == null) return
        // Unsubscribes the previous use case before it is replaced, so the presenter keeps only
        // the newest one subscribed.
        useCase?.unsubscribe()
        val useCase = CreateHighlightFromData(
            schedulersFactory.backgroundScheduler(),
            schedulersFactory.mainScheduler(),
            service,
            highlightData
        )
        this.useCase = useCase
        val view = this.view
        // The mutable property cannot be smart-cast, so it is copied to a local here; the earlier
        // check has already returned if it was null.
        if (view != null) useCase.execute(ServerSubscriber(view))
    }

    private inner class ServerSubscriber(errorView: ErrorView) :
        DefaultErrorSubscriber<PersonalClip>(
            errorView,
            "CreateHighlightServerSubscriber",
            exceptionProcessor,
            true
        ) {
        @Override
        override fun onNext(item: PersonalClip) {
            super.onNext(item)
            timeoutHelper.resetTimeout(EventLabel.PERSONAL_HIGHLIGHT)
            view?.showHighlight(item)
        }

        @Override
        override fun onError(e: Throwable?) {
            super.onError(e)
            timeoutHelper.resetTimeout(EventLabel.PERSONAL_HIGHLIGHT)
            view?.showError()
        }
    }

    companion object {
        /**
         * The CutClipsApi service is built with the access token read at the moment of this call
         * and with the Gson that selectGson(false) picks.
         */
        fun create(
            commonFactory: CommonFactory, highlightView: CreateHighlightView,
            highlightData: HighlightData
        ): CreateHighlightPresenter {
            return CreateHighlightPresenter(
                highlightView,
                commonFactory.serviceFactory.getRxServiceWithConverter(
                    commonFactory.apiHelper,
                    CutClipsApi::class.java,
                    commonFactory.tokenStore.getAccessToken(),
                    EventGsonProvider.selectGson(false)
                ),
                commonFactory.schedulersFactory,
                commonFactory.timeoutHelper,
                commonFactory.exceptionProcessor,
                highlightData
            )
        }
    }
}
