/*
 * Updates an existing event on the backend and records it in analytics. The constructor builds an
 * EventService from the CommonFactory and hands it, with the EventData and the new event data, to
 * an UpdateEventUseCase. start runs that use case with an UpdateEventCallback. On each received
 * entity, the callback tracks an EventEdited event built from the response and mixpanelData, then
 * tells the view the update finished. After destroy, start does nothing, and a late response is
 * still tracked but no longer reaches the view.
 */
package app.event

import analytics.EventBuilder
import api.EventService
import di.CommonFactory
import app.error2.DefaultErrorSubscriber
import app.error2.UseCase
import app.event.actions.UpdateEventUseCase
import app.event.gson.EventGsonProvider
import app.player.control.Lifecycle
import com.syvonex.player.core.api.model.events.CreateUpdateEventData
import com.syvonex.player.core.api.model.events.CreateUpdateEventEntity
import com.syvonex.player.core.presentation.model.EventData
import errorhandling.ExceptionProcessor
import org.json.JSONObject

class UpdateEventPresenter(
    private val factory: CommonFactory,
    createUpdateEventData: CreateUpdateEventData,
    eventData: EventData,
    private val mixpanelData: JSONObject,
    updateEventView: EventSubmitListener?
) : Lifecycle {

    /**
     * Kept in a var so destroy can drop it. The callback reads it through the presenter at
     * response time.
     */
    private var view: EventSubmitListener? = updateEventView
    private val eventUseCase: UseCase

    init {
        val baseUrl: String? = factory.tokenStore.getAccessToken()
        // The update path passes true to selectGson, while CreateEventPresenter passes false.
        val eventService = factory.serviceFactory.getRxServiceWithConverter(
            factory.apiHelper,
            EventService::class.java,
            baseUrl,
            EventGsonProvider.selectGson(true)
        )

        eventUseCase = UpdateEventUseCase(eventData, createUpdateEventData, eventService)
    }

    override fun destroy() {
        view = null
    }

    override fun start() {
        view?.let { createEventView ->
            val exceptionProcessor = factory.exceptionProcessor
            eventUseCase.execute(UpdateEventCallback(createEventView, this, exceptionProcessor))
        }
    }

    class UpdateEventCallback(
        view: EventSubmitListener,
        private val presenter: UpdateEventPresenter,
        exceptionProcessor: ExceptionProcessor
    ) : DefaultErrorSubscriber<CreateUpdateEventEntity>(view, "UpdateEventPresenter", exceptionProcessor, true) {
        override fun onNext(response: CreateUpdateEventEntity) {
            super.onNext(response)
            // data, attributes and gameInfo must all be present. A missing one makes onNext throw
            // a NullPointerException before anything is tracked.
            val attributes = response.data!!.attributes!!
            val gameInfo = attributes.gameInfo
            val json = EventBuilder(presenter.factory.exceptionLogger, presenter.mixpanelData)
                .withProperty("SportType", gameInfo!!.name)
                .withProperty("EventType", gameInfo.type)
                .withProperty("Permission", attributes.permission)
                .withProperty("EventName", attributes.name)
                .withProperty("MainBackendId", attributes.mainBEId)
                .build()
            presenter.factory.mixpanel.track("EventEdited", json)
            // After destroy, view is null, so only the tracking above happens.
            presenter.view?.onEventUpdated()
        }
    }
}
