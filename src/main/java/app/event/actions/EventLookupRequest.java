/*
 * Fetches one event by id through EventService.getEvent as an ApiRequest. Unlike the sibling
 * requests, its constructor takes the service first and the id second.
 */
package app.event.actions;

import api.EventService;

import app.error2.ApiRequest;


import rx.Observable;

import schedulers.BackgroundSchedulers;

public class EventLookupRequest extends ApiRequest<EventService> {

    private final String eventId;

    public EventLookupRequest(EventService eventService, String eventId) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), eventService);
        this.eventId = eventId;
    }

    @Override
    protected Observable buildObservable() {
        return service.getEvent(eventId);
    }
}
