/*
 * Publishes or unpublishes a highlight by id on request and tells the view which state the
 * returned clip is in. publish() and unpublish() differ only in the true or false passed to
 * ToggleHighlightPublication. Each call builds a new use case, records it, and runs it with a
 * HighlightSubscriber that holds that same use case. start() does nothing, so requests come only
 * from these two calls, and destroy() unsubscribes every recorded use case and clears the view.
 */
package highlight.presenter

import api.EventService
import app.api.TimeoutHelper
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.events3.PersonalClipRepository
import app.player.control.ErrorView
import app.player.control.Lifecycle
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import errorhandling.ExceptionProcessor
import highlight.usecase.ToggleHighlightPublication
import inject.Provider2

class PublicationHighlightPresenter(
    publicationHighlightView: PublicationHighlightView?,
    private val service: EventService,
    private val schedulersFactory: SchedulersFactory,
    timeoutHelper: TimeoutHelper,
    private val repositoryProvider: Provider2<PersonalClipRepository>,
    private val exceptionProcessor: ExceptionProcessor
) : Lifecycle {

    /**
     * Points only to the most recent use case; older ones stay reachable through useCases.
     */
    private var useCase: ToggleHighlightPublication? = null
    /**
     * Grows by one with each publish or unpublish call and is emptied only in destroy().
     */
    private val useCases = mutableListOf<ToggleHighlightPublication>()
    private var view: PublicationHighlightView?
    private var timeoutHelper: TimeoutHelper

    private val eventLabels: List<EventLabel> = listOf(
        EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS,
        EventLabel.PERSONAL_HIGHLIGHT,
        EventLabel.MY_TEAM,
        EventLabel.MORE_VIDEOS
    )

    init {
        this.view = publicationHighlightView
        this.timeoutHelper = timeoutHelper
    }

    @Override
    override fun destroy() {
        useCase?.unsubscribe()
        useCases.forEach { it.unsubscribe() }
        useCases.clear()
        view = null
    }

    @Override
    override fun start() {}
    /**
     * With no view, the call is ignored and no request is made.
     */
    fun publish(highlightId: String) {
        val view = this.view
        if (view != null) {
            val useCase = ToggleHighlightPublication(
                schedulersFactory.backgroundScheduler(),
                schedulersFactory.mainScheduler(), service, true,
                highlightId, repositoryProvider
            )
            // Every use case is kept so that destroy() unsubscribes each one.
            this.useCase = useCase
            useCases.add(useCase)
            useCase.execute(
                HighlightSubscriber(
                    view,
                    "CreateHighlightFromClipsPresenter",
                    exceptionProcessor, useCase
                )
            )
        }
    }

    /**
     * Same as publish(), except that the use case is built with false instead of true.
     */
    fun unpublish(highlightId: String) {
        val view = this.view
        if (view != null) {
            val useCase = ToggleHighlightPublication(
                schedulersFactory.backgroundScheduler(),
                schedulersFactory.mainScheduler(), service, false,
                highlightId, repositoryProvider
            )
            this.useCase = useCase
            useCases.add(useCase)
            useCase.execute(
                HighlightSubscriber(
                    view,
                    "CreateHighlightFromClipsPresenter",
                    exceptionProcessor, useCase
                )
            )
        }
    }

    /**
     * Takes the use case as a parameter rather than reading the useCase field, because that field
     * may already point to a later call when this result arrives. This way, shouldPublish comes
     * from the request that produced the item and decides which of the two view methods receives
     * it.
     */
    private inner class HighlightSubscriber(
        errorView: ErrorView, tag: String, processor: ExceptionProcessor,
        private val useCase: ToggleHighlightPublication
    ) : DefaultErrorSubscriber<PersonalClip>(errorView, tag, processor, true) {
        @Override
        override fun onNext(item: PersonalClip) {
            super.onNext(item)
            if (useCase.shouldPublish) {
                view?.showPublicationHighlight(item)
            } else {
                view?.showPersonalHighlight(item)
            }
        }
    }
}
