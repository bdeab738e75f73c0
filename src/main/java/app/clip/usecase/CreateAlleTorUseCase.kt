package app.clip.usecase

import api.CutClipsApi
import app.error2.ApiRequest
import com.syvonex.player.core.api.model.events.AlleTorData
import rx.Observable
import rx.Scheduler

/**
 * Asks the server to cut a clip described by alleTorData; emits the created clip.
 */
class CreateAlleTorUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: CutClipsApi,
    private val alleTorData: AlleTorData?
) : ApiRequest<CutClipsApi>(scheduler, postExecutionThread, service) {

    override fun buildObservable(): Observable<*> = Observable.defer { service.createCloudClip(alleTorData!!) }
}
