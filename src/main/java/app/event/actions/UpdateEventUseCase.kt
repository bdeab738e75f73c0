/*
 * Sends an update for an existing event to EventService and, for each response, stores the
 * returned event in Realm through EventStore before passing the response on. The Realm work is
 * started from doOnNext on the thread that emits the response. The stored record combines the
 * server's event data with the label of the locally held event.
 */
package app.event.actions

import api.EventService
import app.error2.ApiRequest
import app.events3.EventStore
import com.syvonex.player.core.api.model.events.CreateUpdateEventData
import com.syvonex.player.core.api.model.events.CreateUpdateEventEntity
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.mapper.EventMapper
import app.storage.RealmTask
import io.realm.Realm
import rx.Observable
import schedulers.BackgroundSchedulers

class UpdateEventUseCase(
    private val event: EventData,
    private val createUpdateEventData: CreateUpdateEventData,
    service: EventService
) : ApiRequest<EventService>(
    BackgroundSchedulers.get(),
    BackgroundSchedulers.mainScheduler(),
    service
) {

    override fun buildObservable(): Observable<CreateUpdateEventEntity> {
        return service.updateEvent(event.eventId, createUpdateEventData)
            .doOnNext { data -> updateEventRealm(this, data) }
    }

    companion object {
        private fun updateEventRealm(useCase: UpdateEventUseCase, data: CreateUpdateEventEntity) {
            object : RealmTask("UpdateEventUseCase") {
                override fun doInRealm(realm: Realm) {
                    val eventStore = EventStore(realm)
                    eventStore.saveDownload(
                        EventMapper.fromServerApi(data.data!!, useCase.event.eventLabel!!)
                    )
                }
            }.run()
        }
    }
}
