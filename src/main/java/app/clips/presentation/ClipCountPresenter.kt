package app.clips.presentation

import api.CutClipsApi
import app.clip.usecase.ClipCountLoader
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.error2.UseCase
import app.player.control.ErrorView
import app.player.control.Lifecycle
import com.syvonex.player.core.presentation.model.EventLabel
import errorhandling.ExceptionProcessor

/**
 * Loads one clip count for the given labels, shows it, and stores it in countStorage.
 */
class ClipCountPresenter(
    view: ClipCountView?,
    private val clipsService: CutClipsApi,
    private val schedulersFactory: SchedulersFactory,
    private val exceptionProcessor: ExceptionProcessor,
    val labels: List<EventLabel>,
    val countStorage: ClipsCountStore
) : Lifecycle {
    var view: ClipCountView? = view
        private set
    private var subscription: UseCase? = null
    /**
     * Cancels any running load before dropping the view, so a late result has no view to reach.
     */
    override fun destroy() {
        subscription?.unsubscribe()
        view = null
    }

    override fun start() {
        // Cancels an earlier load so that repeated start calls never leave two loaders running.
        subscription?.unsubscribe()
        val view = this.view
        if (view != null) {
            subscription = ClipCountLoader(
                schedulersFactory.backgroundScheduler(),
                schedulersFactory.mainScheduler(),
                clipsService,
                labels
            )
            // The subscription was just assigned above, so the assertion holds here.
            subscription!!.execute(ClipCountSubscriber(view, exceptionProcessor))
        }
    }

    private inner class ClipCountSubscriber(errorView: ErrorView, processor: ExceptionProcessor) :
        DefaultErrorSubscriber<Int>(errorView, "GetClipCountSubscriber", processor, false) {
        /**
         * Provides the Subscriber with a new item to observe.
         *
         *
         * The [Observable] may call this method 0 or more times.
         *
         *
         * The `Observable` will not call this method again after it calls either [.onCompleted] or
         * [.onError].
         *
         * @param integer
         * the item emitted by the Observable
         */
        override fun onNext(integer: Int) {
            // The base handling runs before the view update.
            super.onNext(integer)
            view?.showLabelCount(
                labels,
                integer
            )
            // The count is stored even when no view is attached, because the write does not depend
            // on the view.
            countStorage.saveClipsCount(integer)

        }

        /**
         * Notifies the Subscriber that the [Observable] has experienced an error condition.
         *
         *
         * If the `Observable` calls this method, it will not thereafter call [.onNext] or
         * [.onCompleted].
         *
         * @param e
         * the exception encountered by the Observable
         */
        override fun onError(e: Throwable?) {
            super.onError(e)
            // The base error handling runs first, then the view's own error hook.
            view?.showError()
        }

    }
}
