/*
 * Deletes one personal clip and reports the outcome to a view. Clips labelled MY_CLIPS are removed
 * locally through the repository and need a permission first. Other clips are removed through the
 * cut-clip API. start() drives the whole flow and runs again after the permission is granted, so
 * it first unsubscribes any earlier use case. After destroy() the view is null, start() returns at
 * once and subscriber callbacks reach no view.
 */
package app.alletor

import api.CutClipsApi
import app.events3.PersonalClipRepository
import app.clip.usecase.RemoveCutClipUseCase
import app.clip.usecase.RemovePersonalClipUseCase
import inject.Provider2
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.error2.UseCase
import errorhandling.ExceptionProcessor
import permissions.PermissionHandler
import app.player.control.ErrorView
import app.player.control.Lifecycle
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip

class RemoveClipPresenter(private val clip: PersonalClip,
                          private val provider: Provider2<PersonalClipRepository>,
                          view: RemoveClipView?,
                          private val cutClipService: CutClipsApi,
                          private val schedulersFactory: SchedulersFactory,
                          private val exceptionProcessor: ExceptionProcessor,
                          private val permissionHandler: PermissionHandler
) : Lifecycle {

    private var view: RemoveClipView? = view
    private var currentUseCase: UseCase? = null
    /**
     * Lets the rationale be shown at most once per presenter; after that, start() goes straight to
     * requesting the permission.
     */
    private var permissionRequested = false

    override fun destroy() {
        currentUseCase?.unsubscribe()
        view = null
    }

    override fun start() {
        if (view == null) return
        // Stops a previous removal before starting another, so repeated start() calls leave only
        // one use case subscribed.
        currentUseCase?.unsubscribe()
        if (clip.eventLabel == EventLabel.MY_CLIPS) { //It's a local personal clip
            if (permissionHandler.isGranted) { //If we have permission we just start use-case
                currentUseCase = RemovePersonalClipUseCase(schedulersFactory.backgroundScheduler(),
                        schedulersFactory.mainScheduler(), clip, provider)
                currentUseCase!!.execute(RemoveClipSubscriber(view!!, TAG, exceptionProcessor))
            } else if (view != null) {
                // Example: without the permission and with a rationale allowed, the first start()
                // shows the rationale and returns; the next start() finds the flag set and
                // requests the permission.
                if (permissionHandler.shouldShowRationale() && !permissionRequested) { //We can request again, but only one time more
                    view?.showPermissionRationale(clip.clipId)
                    permissionRequested = true
                    return
                }
                //Request it again: retry if the user grants the permission, otherwise show the permission denied dialog
                permissionHandler.requestPermission(object : PermissionHandler.Callback {
                    override fun onGranted() {
                        start()
                    }

                    override fun onDenied() {
                        view?.onRemoveFailed(clip.clipId)
                        view?.showPermissionDenied()
                    }
                })
            }
        } else {
            currentUseCase = RemoveCutClipUseCase(schedulersFactory.backgroundScheduler(),
                    schedulersFactory.mainScheduler(),
                    cutClipService, clip.clipId, provider)
            currentUseCase!!.execute(RemoveClipSubscriber(view!!, TAG, exceptionProcessor))
        }
    }

    /**
     * onNext reports the id emitted by the use case, while onError always reports the presenter's
     * own clip id.
     */
    inner class RemoveClipSubscriber(errorView: ErrorView, tag: String,
                                     processor: ExceptionProcessor)
        : DefaultErrorSubscriber<String>(errorView, tag, processor, true) {
        override fun onNext(item: String) {
            super.onNext(item)
            view?.onRemoved(item)
        }

        override fun onError(e: Throwable?) {
            super.onError(e)
            view?.onRemoveFailed(clip.clipId)
        }
    }

    companion object {
        private const val TAG = "RemoveClipPresenter"
    }
}
