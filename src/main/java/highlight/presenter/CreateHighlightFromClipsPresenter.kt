/*
 * Runs a CreateHighlightFromClips use case built from the HighlightFromClips data when start() is
 * called, and passes its result to the view. The use case works on the factory's background
 * scheduler and delivers on its main scheduler. ClipsSubscriber gets the view through the
 * presenter's view property each time, so after destroy() clears that property, later results are
 * not shown.
 */
package highlight.presenter

import api.CutClipsApi
import app.api.TimeoutHelper
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.player.control.ErrorView
import app.player.control.Lifecycle
import com.syvonex.player.core.api.model.events.HighlightFromClips
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import errorhandling.ExceptionProcessor
import highlight.usecase.CreateHighlightFromClips

class CreateHighlightFromClipsPresenter(
    highlightView: CreateHighlightFromClipsView?,
    private val service: CutClipsApi,
    private val schedulersFactory: SchedulersFactory,
    timeoutHelper: TimeoutHelper,
    private val exceptionProcessor: ExceptionProcessor,
    private val data: HighlightFromClips
) : Lifecycle {

    private var useCase: CreateHighlightFromClips? = null
    var view: CreateHighlightFromClipsView? = highlightView
        private set
    val timeoutHelper: TimeoutHelper

    init {
        this.timeoutHelper = timeoutHelper
    }

    @Override
    override fun destroy() {
        view = null
    }

    @Override
    override fun start() {
        // Copied into a local so the null check still holds while the use case and subscriber are
        // built; with no view, start() does nothing.
        val view = this.view
        if (view != null) {
            val useCase = CreateHighlightFromClips(
                data,
                schedulersFactory.backgroundScheduler(),
                schedulersFactory.mainScheduler(),
                service
            )
            this.useCase = useCase
            useCase.execute(
                ClipsSubscriber(
                    view,
                    "CreateHighlightFromClipsPresenter",
                    exceptionProcessor
                )
            )
        }
    }

    inner class ClipsSubscriber(
        errorView: ErrorView,
        tag: String,
        processor: ExceptionProcessor
    ) : DefaultErrorSubscriber<PersonalClip>(errorView, tag, processor, true) {
        @Override
        override fun onNext(item: PersonalClip) {
            super.onNext(item)
            // onNext and onError both reset the timeout for the same label, so the helper gets the
            // same reset whether the request succeeded or failed.
            timeoutHelper.resetTimeout(EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS)
            // Reads the presenter's current view, not the view handed to the ClipsSubscriber
            // constructor, so nothing is shown once destroy() has run.
            view?.showHighlight(item)
        }

        @Override
        override fun onError(e: Throwable?) {
            super.onError(e)
            timeoutHelper.resetTimeout(EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS)
            view?.showError()
        }
    }
}
