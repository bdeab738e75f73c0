package app.clip.usecase

import api.CutClipsApi
import app.error2.ApiRequest
import app.events3.PersonalClipRepository
import inject.Provider2
import rx.Observable
import rx.Scheduler

/**
 * Deletes a cut clip on the server, then drops it from the clips repository; emits its clip id.
 */
class RemoveCutClipUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: CutClipsApi,
    private val clipId: String,
    private val provider: Provider2<PersonalClipRepository>
) : ApiRequest<CutClipsApi>(scheduler, postExecutionThread, service) {

    override fun buildObservable(): Observable<*> = service.deleteCutClip(clipId)
        .defaultIfEmpty(null)
        .map {
            val repository = provider.get()
            try {
                repository.remove(clipId)
            } finally {
                repository.close()
            }
            clipId
        }
}
