/*
 * Fetches the scoreboard link for one event and passes the result to a view. loadScoreboardLink
 * runs a ManualConfigurationUseCase on the background scheduler and delivers results on the main
 * scheduler. The subscriber either shows the link or tells the view the load failed, then falls
 * through to the default error handling. destroy unsubscribes and drops the view, so later loads
 * do nothing and late callbacks find no view.
 */
package app.scoreboard

import api.ScoreboardApi
import di.CommonFactory
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.event.actions.ManualConfigurationUseCase
import app.player.control.ErrorView
import app.player.control.Lifecycle
import com.syvonex.player.core.presentation.model.ManualConfigurationLink
import errorhandling.ExceptionProcessor

class ScoreboardLinkPresenter(
    val eventId: String,
    private val exceptionProcessor: ExceptionProcessor,
    private val service: ScoreboardApi,
    private val schedulersFactory: SchedulersFactory,
    getScoreboardLinkView: ScoreboardLinkView?
) : Lifecycle {
    private var view: ScoreboardLinkView? = getScoreboardLinkView
    private var subscription: ManualConfigurationUseCase? = null

    override fun destroy() {
        subscription?.unsubscribe()
        view = null
    }

    override fun start() {}
    fun loadScoreboardLink() {
        view?.let {
            // Keeps at most one request active: a repeated call cancels the previous use case
            // before starting a new one.
            subscription?.unsubscribe()
            subscription = ManualConfigurationUseCase(
                schedulersFactory.backgroundScheduler(),
                schedulersFactory.mainScheduler(),
                service,
                eventId
            ).apply {
                // The view also acts as the ErrorView for the subscriber's default error handling.
                execute(ScoreboardLinkSubscriber(it, exceptionProcessor))
            }
        }
    }

    private open inner class ScoreboardLinkErrorSubscriber(
        errorView: ErrorView,
        processor: ExceptionProcessor
    ) : DefaultErrorSubscriber<ManualConfigurationLink>(
        errorView,
        ScoreboardLinkSubscriber::class.java.simpleName,
        processor,
        true
    ) {
        /**
         * The view is told about the failure first, and only then does the base subscriber process
         * the error.
         */
        override fun onError(e: Throwable?) {
            view?.onScoreboardLinkFailed(eventId)
            super.onError(e)
        }
    }

    private inner class ScoreboardLinkSubscriber(
        errorView: ErrorView,
        processor: ExceptionProcessor
    ) : ScoreboardLinkErrorSubscriber(errorView, processor) {
        override fun onNext(item: ManualConfigurationLink) {
            view?.showScoreboardLink(eventId, item.scoreboardUrl)
        }
    }

    companion object {
        /**
         * Builds the presenter from the factory's service factory, exception processor and
         * schedulers.
         */
        fun create(
            factory: CommonFactory,
            eventId: String,
            view: ScoreboardLinkView
        ): ScoreboardLinkPresenter {
            return ScoreboardLinkPresenter(
                eventId = eventId,
                service = factory.serviceFactory.getSessionRxService(factory, ScoreboardApi::class.java),
                exceptionProcessor = factory.exceptionProcessor,
                schedulersFactory = factory.schedulersFactory,
                getScoreboardLinkView = view
            )
        }
    }
}
