/*
 * Sends a clip update to the cut-clips service, stores the returned entity locally, then emits it
 * as a PersonalClip. buildObservable chains the service result through saveClip and then
 * toPersonalClip, so each emitted entity is saved before it is mapped for presentation. The two
 * schedulers and the service are passed to ApiRequest, and this class reads service from there.
 */
package app.clip.usecase

import app.error2.ApiRequest
import app.events3.PersonalClipRepository
import app.model.ClipModel
import api.CutClipsApi
import com.syvonex.player.core.api.model.events.ClipEntity
import com.syvonex.player.core.api.model.events.UpdateCutClipData
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import inject.Provider2
import rx.Observable
import rx.Scheduler

class UpdateCutClipUseCase constructor(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: CutClipsApi,
    private val clipId: String,
    private val updateCutClipData: UpdateCutClipData,
    private val repositoryProvider: Provider2<PersonalClipRepository>,
) : ApiRequest<CutClipsApi>(scheduler, postExecutionThread, service) {

    /**
     * Maps the entity to a ClipModel, writes it through a new repository from the provider, and
     * returns that same model so the chain can continue. An exception from add ends the stream
     * with an error.
     */
    private fun saveClip(clipEntity: ClipEntity): ClipModel {
        val clipModel = PersonalClipMapper.toModel(clipEntity)

        // The repository is closed after the add, also when add throws.
        val repository = repositoryProvider.get()
        try {
            repository.add(clipModel)
        } finally {
            repository.close()
        }

        return clipModel
    }

    private fun toPersonalClip(clipModel: ClipModel): PersonalClip {
        return PersonalClipMapper.toPersonalClip(clipModel)
    }

    /**
     * The order of the two maps is fixed: toPersonalClip takes the ClipModel that saveClip
     * returns, so it cannot run first.
     */
    override fun buildObservable(): Observable<PersonalClip> {
        return service.updateCutClip(
            clipId, updateCutClipData
        )
            .map(this::saveClip)
            .map(this::toPersonalClip)
    }
}
