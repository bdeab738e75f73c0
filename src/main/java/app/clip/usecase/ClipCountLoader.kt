/*
 * Asks the cut-clips service for cloud clips with status "created", optionally narrowed to a clip
 * type built from the labels, and emits only the server's total as an Int rather than any clips.
 */
package app.clip.usecase

import api.CutClipsApi
import app.error2.ApiRequest
import app.util.LabelFormatter
import com.syvonex.player.core.api.model.events.ClipsEntity
import com.syvonex.player.core.presentation.model.EventLabel
import rx.Observable
import rx.Scheduler

class ClipCountLoader(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: CutClipsApi,
    private val labels: List<EventLabel>
) : ApiRequest<CutClipsApi>(scheduler, postExecutionThread, service) {

    override fun buildObservable(): Observable<Int> {
        val params = HashMap<String, String>()
        params["clipSource"] = "cloud"
        // A limit of "0" is sent because only the total in the response meta is read, never its
        // data.
        params["limit"] = "0"
        params["clipStatus"] = "created"
        LabelFormatter.toTypeParam(labels)
            ?.let { params["clipType"] = it }

        return service.getCutClips(params)
            .map(::totalCount)
    }

    companion object {
        private fun totalCount(entity: ClipsEntity): Int {
            // A missing meta or total yields 0, so the count is never null.
            return entity.meta?.total ?: 0
        }
    }
}
