package app.clip.usecase

import app.error2.UseCase
import app.events3.PersonalClipRepository
import com.syvonex.player.core.presentation.model.PersonalClip
import inject.Provider2
import rx.Observable
import rx.Scheduler

/**
 * Removes a clip kept only on this device from the clips repository; emits its clip id.
 */
class RemovePersonalClipUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    private val clip: PersonalClip,
    private val provider: Provider2<PersonalClipRepository>
) : UseCase(scheduler, postExecutionThread) {

    override fun buildObservable(): Observable<*> = Observable.fromCallable {
        val repository = provider.get()
        try {
            repository.remove(clip.clipId)
        } finally {
            repository.close()
        }
        clip.clipId
    }
}
