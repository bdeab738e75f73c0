/*
 * Emits the given clip after converting it with PersonalClipMapper and adding it to a repository
 * taken from the provider for that one save; the repository is closed even when the add fails, and
 * the emitted clip is the same instance that was passed in.
 */
package app.clip.usecase

import app.error2.UseCase
import app.events3.PersonalClipRepository
import inject.Provider2
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import rx.Observable
import rx.Scheduler

class ClipSaver(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    private val repositoryProvider: Provider2<PersonalClipRepository>,
    private val clip: PersonalClip
) : UseCase(scheduler, postExecutionThread) {

    override fun buildObservable(): Observable<PersonalClip> {
        // The save happens in doOnNext on each subscription; if it throws, the stream errors and
        // the clip is never emitted.
        return Observable.just(clip)
            .doOnNext(::saveClip)
    }

    private fun saveClip(clip: PersonalClip) {
        val repository = repositoryProvider.get()
        val model = PersonalClipMapper.toModel(clip)

        try {
            repository.add(model)
        } finally {
            repository.close()
        }
    }
}
