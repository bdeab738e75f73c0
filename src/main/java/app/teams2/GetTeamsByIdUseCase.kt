/*
 * Fetches teams by id from TeamsApi using a page limit and offset, and emits the raw
 * GetTeamsEntity. When the limit is zero or negative, no request is sent and a shared empty entity
 * is emitted instead. The three-argument constructor asks for every id in a single page.
 */
package app.teams2

import android.util.Log
import api.TeamsApi
import app.error2.ApiRequest
import app.error2.SchedulersFactory
import com.syvonex.player.core.api.model.events.team.GetTeamsEntity
import rx.Observable
import rx.Observer
import rx.Scheduler

class GetTeamsByIdUseCase(
    service: TeamsApi,
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    private val limit: Int,
    private val offset: Int,
    private val ids: Set<String>
) : ApiRequest<TeamsApi>(scheduler, postExecutionThread, service) {

    constructor(service: TeamsApi,
                schedulersFactory: SchedulersFactory,
                limit: Int,
                offset: Int,
                idsList: Set<String>
)
            : this( service,
        schedulersFactory.backgroundScheduler(),
        schedulersFactory.mainScheduler(),
        limit, offset, idsList)

    constructor(service: TeamsApi,  schedulersFactory: SchedulersFactory, idsList: Set<String>)
            : this(service, schedulersFactory, limit = idsList.size, offset = 0, idsList)

    companion object {
        private fun emitEmptyResult(emitter: Observer<in GetTeamsEntity>) {
            emitter.onNext(EMPTY_RESULT)
            emitter.onCompleted()
        }
        // One instance is reused for every empty result, so all such subscribers receive the same
        // object.
        private val EMPTY_RESULT: GetTeamsEntity = GetTeamsEntity()
    }

    override fun buildObservable(): Observable<GetTeamsEntity> {
        return if (limit <= 0) {
            Log.w("GetTeamsServerByIdUC", "Empty id list requested ")

            Observable.create<GetTeamsEntity> { emitter -> emitEmptyResult(emitter) }
        } else  {
            // The set is turned into a list in its iteration order before it is sent.
            service.getTeamsByIds(limit, offset, ids.toList())
        }
    }

    fun getIds(): Set<String> = this.ids
}
