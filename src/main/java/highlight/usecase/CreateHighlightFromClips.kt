/*
 * Sends the HighlightFromClips payload to CutClipsApi and turns each returned entity into a
 * PersonalClip. The scheduler and post-execution thread go to ApiRequest.
 */
package highlight.usecase

import api.CutClipsApi
import app.error2.ApiRequest
import com.syvonex.player.core.api.model.events.HighlightFromClips
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import rx.Observable
import rx.Scheduler

class CreateHighlightFromClips(private val data: HighlightFromClips,
                               scheduler: Scheduler,
                               postExecutionThread: Scheduler,
                               service: CutClipsApi) : ApiRequest<CutClipsApi>(scheduler, postExecutionThread, service) {


    /**
     * Maps one to one with PersonalClipMapper. An error from the service call reaches the
     * subscriber unchanged, because map does not handle errors.
     */
    override fun buildObservable(): Observable<PersonalClip> {
        return service.createCutClipFromHighlight(data)
                .map { PersonalClipMapper.toPersonalClip(it) }

    }
}
