package app.clip.usecase

import api.CutClipsApi
import app.error2.ApiRequest
import com.syvonex.player.core.api.model.events.CutClipData
import rx.Observable
import rx.Scheduler

/**
 * Asks the server to cut a clip described by cutClipData; emits the created clip.
 */
class CreateCutClipUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: CutClipsApi,
    private val cutClipData: CutClipData?
) : ApiRequest<CutClipsApi>(scheduler, postExecutionThread, service) {

    override fun buildObservable(): Observable<*> = Observable.defer { service.createCloudClip(cutClipData!!) }
}
