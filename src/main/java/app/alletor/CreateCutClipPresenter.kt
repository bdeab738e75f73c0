/*
 * Sends a request to create a cut clip and reports the new clip's id or a failure to a view.
 * setCutClipData must be called before start(). start() builds a CreateCutClipUseCase on the
 * background and main schedulers and subscribes an inner subscriber that calls back into the view.
 * destroy() unsubscribes the use case and drops the view. Success and error both reset the
 * REMOTE_CLIPS timeout.
 */
package app.alletor

import api.CutClipsApi
import app.api.TimeoutHelper
import app.clip.usecase.CreateCutClipUseCase
import di.CommonFactory
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.event.gson.EventGsonProvider
import app.player.control.ErrorView
import app.player.control.Lifecycle
import app.util.ExceptionLogger
import errorhandling.ExceptionProcessor
import com.syvonex.player.core.api.model.events.ClipEntity
import com.syvonex.player.core.api.model.events.CutClipData
import com.syvonex.player.core.presentation.model.EventLabel

class CreateCutClipPresenter(createCutClipView: CreateCutClipView?,
                             private val timeoutHelper: app.api.TimeoutHelper,
                             private val exceptionProcessor: ExceptionProcessor,
                             private val schedulersFactory: SchedulersFactory,
                             private val exceptionLogger: app.util.ExceptionLogger,
                             private val service: CutClipsApi) : Lifecycle {
    private var view: CreateCutClipView? = createCutClipView
    private var createUseCase: CreateCutClipUseCase? = null
    private var cutClipData: CutClipData? = null

    /**
     * Builds the CutClipsApi service from the factory, using selectGson(false) and the access
     * token read once here at construction.
     */
    constructor(view: CreateCutClipView, factory: CommonFactory) : this(view, factory.timeoutHelper,
            factory.exceptionProcessor,
            factory.schedulersFactory,
            factory.exceptionLogger,
            factory.serviceFactory.getRxServiceWithConverter(factory.apiHelper, CutClipsApi::class.java, factory.tokenStore.getAccessToken(), EventGsonProvider.selectGson(false)))

    fun setCutClipData(cutClipData: CutClipData?) {
        this.cutClipData = cutClipData
    }

    override fun destroy() {
        createUseCase?.unsubscribe()
        view = null
    }

    /**
     * The use case receives the cutClipData reference held at this moment, so a later
     * setCutClipData call does not change a request already started.
     */
    override fun start() {
        createUseCase = app.clip.usecase.CreateCutClipUseCase(
                schedulersFactory.backgroundScheduler(),
                schedulersFactory.mainScheduler(),
                service,
                cutClipData)
        createUseCase!!.execute(CreateCutClipSubscriber(view))
    }

    /**
     * The subscriber reaches the view through the presenter's field rather than the errorView it
     * was given, so callbacks arriving after destroy() touch no view.
     */
    private inner class CreateCutClipSubscriber(errorView: ErrorView?) : DefaultErrorSubscriber<ClipEntity>(errorView, "CreateAlleTorServerSubscriber",
            exceptionProcessor, true) {
        override fun onNext(entity: ClipEntity) {
            super.onNext(entity)
            timeoutHelper.resetTimeout(EventLabel.REMOTE_CLIPS)
            val id = entity.id
            // Requires the returned entity to carry an id; a null id throws here.
            view?.onClipLoaded(id!!)
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            timeoutHelper.resetTimeout(EventLabel.REMOTE_CLIPS)
            view?.onClipLoadFailed()
        }
    }

    companion object
}
