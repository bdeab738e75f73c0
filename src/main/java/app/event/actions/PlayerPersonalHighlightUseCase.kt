/*
 * Requests one page of personal highlights for an event from EventService, with offset and limit
 * passed through as given. It returns the service's observable unchanged and hands ApiRequest the
 * background and main schedulers from BackgroundSchedulers.
 */
package app.event.actions

import api.EventService
import app.error2.ApiRequest
import com.syvonex.player.core.api.model.events.GetPlayerPersonalHighlightEntity
import rx.Observable
import schedulers.BackgroundSchedulers

class PlayerPersonalHighlightUseCase(
    private val eventId: String,
    private val offset: Int,
    private val limit: Int,
    service: EventService
) :
    ApiRequest<EventService>(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service) {

    override fun buildObservable(): Observable<GetPlayerPersonalHighlightEntity> {
        return service.getPersonalHighlights(eventId, offset, limit)
    }
}
