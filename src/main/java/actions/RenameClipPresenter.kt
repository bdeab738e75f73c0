/*
 * start() builds a fresh use case on each call, choosing between the local ClipSaver and the
 * server UpdateCutClipUseCase by the clip's label. One DefaultErrorSubscriber serves both. On
 * success the clip label's timeout in timeoutHelper is reset before the view hears of the renamed
 * clip; on failure the clip id is reported after the default error handling. destroy()
 * unsubscribes the current use case and drops the listener.
 */
package actions

import api.CutClipsApi
import app.api.TimeoutHelper
import app.clip.usecase.ClipSaver
import app.clip.usecase.UpdateCutClipUseCase
import app.error2.DefaultErrorSubscriber
import app.error2.SchedulersFactory
import app.error2.UseCase
import app.events3.PersonalClipRepository
import app.player.control.Lifecycle
import com.syvonex.player.core.api.model.events.UpdateCutClipData
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import errorhandling.ExceptionProcessor
import inject.Provider2

/**
 * Gives a clip the name it carries. A clip of the user's own device (MY_CLIPS) is renamed in the
 * local store only; any other clip is renamed on the server, which then stores the answer.
 */
class RenameClipPresenter(
    private val clip: PersonalClip,
    private val repositoryProvider: Provider2<PersonalClipRepository>,
    private val schedulersFactory: SchedulersFactory,
    private val service: CutClipsApi,
    listener: RenameListener,
    private val exceptionProcessor: ExceptionProcessor,
    private val timeoutHelper: TimeoutHelper
) : Lifecycle {

    private var listener: RenameListener? = listener
    private var useCase: UseCase? = null

    override fun destroy() {
        useCase?.unsubscribe()
        listener = null
    }

    override fun start() {
        val view = listener ?: return
        // Cancels any rename still running from an earlier start(), so only the latest result
        // reaches the view.
        useCase?.unsubscribe()
        val useCase = if (clip.eventLabel == EventLabel.MY_CLIPS) {
            ClipSaver(schedulersFactory.backgroundScheduler(), schedulersFactory.mainScheduler(), repositoryProvider, clip)
        } else {
            // Any label other than MY_CLIPS, null included, takes the server path; only the new
            // name is sent, wrapped in UpdateCutClipData and keyed by the clip id.
            UpdateCutClipUseCase(
                schedulersFactory.backgroundScheduler(), schedulersFactory.mainScheduler(), service,
                clip.clipId, UpdateCutClipData(clip.name), repositoryProvider
            )
        }
        this.useCase = useCase
        useCase.execute(object : DefaultErrorSubscriber<PersonalClip>(view, TAG, exceptionProcessor, true) {
            override fun onNext(item: PersonalClip) {
                timeoutHelper.resetTimeout(clip.eventLabel)
                // Uses the field rather than view, so once destroy() has run nothing is called.
                listener?.onRenamed(item)
            }

            override fun onError(error: Throwable?) {
                super.onError(error)
                listener?.onClipId(clip.clipId)
            }
        })
    }

    companion object {
        private const val TAG = "RenameClipPresenter"
    }
}
