package app.event.actions;

import api.EventService;

import app.error2.ApiRequest;

import flags.ClubsRequestFlags;

import functions.Mapper;

import rx.Observable;

import schedulers.BackgroundSchedulers;

/**
 * Runs the event request and emits the event id as its result.
 */
public class EchoIdRequest extends ApiRequest<EventService> {

    private final String eventId;

    public EchoIdRequest(String eventId, EventService service) {
        super(BackgroundSchedulers.get(), ClubsRequestFlags.get(), service );
        this.eventId = eventId;
    }

    @Override
    protected Observable<Object> createRequest() {
        return service.eventAction( eventId  ).s( new Mapper<Object, Object>() {
            @Override
            public Object call(Object o) {
                // Ignores its argument and always returns eventId, so subscribers receive the id
                // of the event acted on.
                return EchoIdRequest.this.eventId;
            }
        } )
                ;

    }
}
