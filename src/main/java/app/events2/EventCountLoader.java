/*
 * Fetches the number of events for one label from the server as a one-item stream. fetchCount maps
 * the label to a status and type, runs the count call synchronously when subscribed, and reads the
 * total from a response header into an EventsCounter. buildObservable hands it the label given at
 * construction.
 */
package app.events2;

import com.syvonex.player.core.api.model.events.EventLabelMapper;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.event.EventsCounter;

import api.EventService;
import app.error2.ApiRequest;
import schedulers.BackgroundSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.Emitter;
import rx.Observable;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

public class EventCountLoader extends ApiRequest<EventService> {
    public final EventLabel label;

    public EventCountLoader(final EventService service, final EventLabel label) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service);
        this.label = label;
    }

    /**
     * Defer makes each subscription build a fresh create block, so every subscriber issues its own
     * request rather than sharing one result.
     */
    private Observable<EventsCounter> fetchCount(final EventLabel eventLabel) {
        return Observable.defer(new Func0<Observable<EventsCounter>>() {
            @Override
            public Observable<EventsCounter> call() {
                return Observable.create(new Action1<Emitter<EventsCounter>>() {
                    @Override
                    public void call(Emitter<EventsCounter> subscriber) {
                        String status = EventLabelMapper.INSTANCE.fromEventLabelToStatus(eventLabel);
                        String type = EventLabelMapper.INSTANCE.fromEventLabelToType(eventLabel);
                        // execute is synchronous, so the subscribing thread waits here until the
                        // server answers or the call fails.
                        Call<Void> count = service.getEventsCount(status,type);
                        try {
                            Response<Void> response = count.execute();
                            if (response.isSuccessful()) {
                                // The count is returned in a response header; a missing header means zero.
                                Integer eventsCount = 0;
                                final String countHeader = response.headers().get("x-events-count");
                                if(countHeader != null) {
                                    // A header such as "12" yields 12. A non-numeric value throws
                                    // NumberFormatException, which the RuntimeException branch
                                    // below turns into onError.
                                    eventsCount = Integer.parseInt(countHeader);
                                }
                                subscriber.onNext(new EventsCounter(eventLabel, eventsCount));
                            } else {
                                // Any non-2xx status is reported as an HttpException carrying the
                                // response, so callers can inspect the status code.
                                subscriber.onError(new HttpException(response));
                            }
                        } catch (RuntimeException | IOException rEx) {
                            subscriber.onError(rEx);
                        }
                        subscriber.onCompleted();
                    }
                }, Emitter.BackpressureMode.DROP);
            }
        });
    }

    @Override
    protected Observable<EventsCounter> buildObservable() {
        return fetchCount(label);
    }
}
