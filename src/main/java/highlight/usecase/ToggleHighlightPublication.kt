/*
 * Publishes or unpublishes one highlight, depending on a flag fixed at construction. It stores the
 * returned clip in a PersonalClipRepository and then emits it as a PersonalClip. The flow is
 * choosing the service call, unwrapping the response data to a ClipEntity, saving it, and mapping
 * it for the subscriber.
 */
package highlight.usecase

import api.EventService
import app.error2.ApiRequest
import app.events3.PersonalClipRepository
import com.syvonex.player.core.api.model.events.ClipEntity
import com.syvonex.player.core.api.model.events.ResposeDataEntity
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import inject.Provider2
import rx.Observable
import rx.Scheduler

class ToggleHighlightPublication(scheduler: Scheduler,
                               postExecutionThread: Scheduler,
                               service: EventService,
                               val shouldPublish: Boolean,
                               private val highlightId: String,
                               private val repositoryProvider : Provider2<@JvmSuppressWildcards PersonalClipRepository>
) : ApiRequest<EventService>(scheduler, postExecutionThread, service) {

    /**
     * Takes a fresh repository from the provider for each clip and closes it in finally, so it is
     * released even when add throws. That exception still propagates and ends the stream with an
     * error.
     */
    private fun saveHighlight(clipEntity: ClipEntity) {
        val clip = PersonalClipMapper.toModel(clipEntity)
        val repo = repositoryProvider.get()
        try {
            repo.add(clip)
        } finally {
            repo.close()
        }
    }

    private fun toPersonalClip(clipEntity: ClipEntity) : PersonalClip {
        return PersonalClipMapper.toPersonalClip(clipEntity)
    }

    /**
     * The flag picks publishHighlight or unpublishHighlight, and both are called with the same
     * highlightId.
     */
    private fun selectAction(shouldPublish: Boolean) : Observable<ClipEntity>{

        if (shouldPublish) return service.publishHighlight(highlightId)
            .map{extractPublishedClip(it) }


        return service.unpublishHighlight(highlightId)
            .map{ extractUnpublishedClip(it) }

    }

    /**
     * Casts the response data to ClipEntity. If it is another type, the cast throws inside map and
     * the Observable emits an error instead of a clip.
     */
    private fun extractPublishedClip(data: ResposeDataEntity) : ClipEntity {
        return data.data as ClipEntity
    }

    /**
     * Uses the same cast as the publish path, with the same error on an unexpected data type.
     */
    private fun extractUnpublishedClip(data: ResposeDataEntity) : ClipEntity {
        return data.data as ClipEntity
    }


    /**
     * doOnNext runs before map, so the repository holds the clip before the subscriber gets it. A
     * failed save stops the emission.
     */
    override fun buildObservable(): Observable<PersonalClip> {
        return selectAction(shouldPublish)
            .doOnNext{ saveHighlight(it) }
            .map { toPersonalClip(it) }
    }

}
