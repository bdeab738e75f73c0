/*
 * Sends the stored HighlightData to CutClipsApi and converts each returned ClipEntity into a
 * PersonalClip. Thread handling goes to ApiRequest through the scheduler arguments.
 */
package highlight.usecase

import api.CutClipsApi
import app.error2.ApiRequest
import com.syvonex.player.core.api.model.events.ClipEntity
import com.syvonex.player.core.api.model.events.HighlightData
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import rx.Observable
import rx.Scheduler

class CreateHighlightFromData(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: CutClipsApi,
    private val highlightData: HighlightData
) : ApiRequest<CutClipsApi>(scheduler, postExecutionThread, service) {

    /**
     * Wraps the mapper so buildObservable can pass it as a method reference.
     */
    private fun toPersonalClip(clipEntity: ClipEntity) : PersonalClip {
        return PersonalClipMapper.toPersonalClip(clipEntity)
    }

    /**
     * Only the highlightData given at construction is sent, so each instance always sends the same
     * payload.
     */
    override fun buildObservable(): Observable<PersonalClip> {
        return service.createHighlightCutClip(highlightData)
        .map(this::toPersonalClip)
    }

}
