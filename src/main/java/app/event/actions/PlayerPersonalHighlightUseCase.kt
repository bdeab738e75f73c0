package app.event.actions

import api.EventService
import app.error2.ApiRequest
import com.syvonex.player.core.api.model.events.GetPlayerPersonalHighlightEntity
import execution.ClubsRequestFlags
import rx.Observable
import schedulers.BackgroundSchedulers

/**
 * Unlike the other use cases, its schedulers are fixed here. offset and limit pass to the service
 * unchecked.
 */
class PlayerPersonalHighlightUseCase(
    private val eventId: String,
    private val offset: Int,
    private val limit: Int,
    service: EventService
) :
    ApiRequest<EventService>(BackgroundSchedulers.backgroundScheduler(), ClubsRequestFlags.requestExecutionContext(), service) {

    override fun createRequest(): Observable<GetPlayerPersonalHighlightEntity> {
        return service.getPersonalHighlights(eventId, offset, limit)
    }
}
