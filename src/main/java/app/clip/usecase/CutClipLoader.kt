/*
 * Loads one cut clip by id and maps the server's ClipEntity to a PersonalClip. The view-side
 * CutClipLoader reads the id back to name the clip in its failure callbacks.
 */
package app.clip.usecase

import api.CutClipsApi
import app.error2.ApiRequest
import com.syvonex.player.core.api.model.events.ClipEntity
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import rx.Observable
import rx.Scheduler

class CutClipLoader(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: CutClipsApi,
    private val cutClipId: String
) : ApiRequest<CutClipsApi>(scheduler, postExecutionThread, service) {

    /**
     * The mapping runs on each emitted entity, so subscribers receive only PersonalClip values.
     */
    override fun buildObservable(): Observable<*> = service
        .getCutClip(cutClipId)
        .map(::toPersonalClip)

    companion object {
        private fun toPersonalClip(entity: ClipEntity): PersonalClip {
            return PersonalClipMapper.toPersonalClip(entity);
        }
    }

    public fun getCutClipId(): String {
        return cutClipId
    }
}
