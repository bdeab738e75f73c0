/*
 * Runs the event action for one id, then maps every item the service emits to that same id, so
 * subscribers receive the id instead of the server's payload.
 */
package app.event.actions;

import api.EventService;

import app.error2.ApiRequest;


import rx.functions.Func1;

import rx.Observable;

import schedulers.BackgroundSchedulers;

/**
 * Runs the event request and emits the event id as its result.
 */
public class EchoIdRequest extends ApiRequest<EventService> {

    private final String eventId;

    public EchoIdRequest(String eventId, EventService service) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service );
        this.eventId = eventId;
    }

    @Override
    protected Observable<Object> buildObservable() {
        return service.eventAction( eventId  ).map( new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                // The service's item is discarded, and if the service emits nothing, no id is
                // emitted either.
                return EchoIdRequest.this.eventId;
            }
        } )
                ;

    }
}
