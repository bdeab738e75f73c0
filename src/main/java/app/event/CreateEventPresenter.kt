/*
 * Creates an event on the backend and records it in analytics. The constructor builds an
 * EventService from the CommonFactory and wraps it, with the event data, in a
 * CreateUpdateEventRequest use case. start runs that use case with a CreateEventCallback. On each
 * received entity, the callback tracks an EventScheduled event built from the response and
 * mixpanelData, then tells the view the event was created. After destroy, start does nothing, and
 * a late response is still tracked but no longer reaches the view.
 */
package app.event

import analytics.EventBuilder
import api.EventService
import di.CommonFactory
import app.error2.DefaultErrorSubscriber
import app.error2.UseCase
import app.event.actions.CreateUpdateEventRequest
import app.event.gson.EventGsonProvider
import app.player.control.Lifecycle
import com.syvonex.player.core.api.model.events.CreateUpdateEventData
import com.syvonex.player.core.api.model.events.CreateUpdateEventEntity
import errorhandling.ExceptionProcessor
import org.json.JSONObject

class CreateEventPresenter(
    private val factory: CommonFactory,
    createUpdateEventData: CreateUpdateEventData,
    private val mixpanelData: JSONObject,
    createEventView: EventSubmitCallback?
) : Lifecycle {

    /**
     * Kept in a var so destroy can drop it. The callback reads it through the presenter at
     * response time.
     */
    private var view: EventSubmitCallback? = createEventView
    private val eventUseCase: UseCase

    init {
        val baseUrl: String? = factory.tokenStore.getAccessToken()
        // The create path passes false to selectGson, while UpdateEventPresenter passes true.
        val eventService = factory.serviceFactory.getRxServiceWithConverter(
            factory.apiHelper,
            EventService::class.java,
            baseUrl,
            EventGsonProvider.selectGson(false)
        )

        eventUseCase = CreateUpdateEventRequest(createUpdateEventData, eventService)
    }

    override fun destroy() {
        view = null
    }

    override fun start() {
        view?.let { createEventView ->
            val exceptionProcessor = factory.exceptionProcessor
            eventUseCase.execute(CreateEventCallback(createEventView, this, exceptionProcessor))
        }
    }

    class CreateEventCallback(
        view: EventSubmitCallback,
        private val presenter: CreateEventPresenter,
        exceptionProcessor: ExceptionProcessor
    ) : DefaultErrorSubscriber<CreateUpdateEventEntity>(view, "CreateEventPresenter", exceptionProcessor, true) {
        override fun onNext(item: CreateUpdateEventEntity) {
            super.onNext(item)
            // data, attributes and gameInfo must all be present. A missing one makes onNext throw
            // a NullPointerException before anything is tracked.
            val attributes = item.data!!.attributes!!
            val gameInfo = attributes.gameInfo
            val json = EventBuilder(presenter.factory.exceptionLogger, presenter.mixpanelData)
                .withProperty("SportType", gameInfo!!.name)
                .withProperty("EventType", gameInfo.type)
                .withProperty("Permission", attributes.permission)
                .withProperty("EventName", attributes.name)
                .withProperty("MainBackendId", attributes.mainBEId)
                .build()
            presenter.factory.mixpanel.track("EventScheduled", json)
            // After destroy, view is null, so only the tracking above happens.
            presenter.view?.onEventCreated()
        }
    }
}
