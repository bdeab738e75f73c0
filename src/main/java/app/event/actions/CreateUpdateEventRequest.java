/*
 * Sends one event payload through EventService.createOrUpdateEvent as an ApiRequest, handing the
 * base class the schedulers from BackgroundSchedulers.get() and mainScheduler(). The payload is
 * fixed at construction and reused on every build.
 */
package app.event.actions;

import com.syvonex.player.core.api.model.events.CreateUpdateEventData;

import api.EventService;

import app.error2.ApiRequest;


import rx.Observable;

import schedulers.BackgroundSchedulers;


public class CreateUpdateEventRequest extends ApiRequest<EventService> {

    private final CreateUpdateEventData eventData;

    public CreateUpdateEventRequest(CreateUpdateEventData eventData, EventService service) {
        super( BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service);
        this.eventData = eventData;
    }

    @Override
    protected Observable buildObservable() {

        return service.createOrUpdateEvent(eventData);
    }
}
