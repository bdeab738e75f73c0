/*
 * Builds the server request for one page of events, choosing the endpoint from how the loader was
 * constructed and from its label. A next-page link takes precedence, then a cursor, then special
 * cases for demo, favorite and personal-highlight labels. Every other label uses a general query
 * by status, type and sort order derived from the label. The raw GetEventsEntity is emitted
 * without mapping.
 */
package app.events2;

import com.syvonex.player.core.api.model.events.EventLabelMapper;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.presentation.model.EventLabel;

import api.EventService;
import app.api.ApiHelperImpl;
import app.api.SortQueryBuilder;
import app.error2.ApiRequest;
import app.error2.LoadMode;
import schedulers.BackgroundSchedulers;
import rx.functions.Func0;
import rx.Observable;

public class EventsPageLoader extends ApiRequest<EventService> {
    private final int offset;
    private final int limit;
    public final EventLabel label;

    private final String nextLink;
    private final String cursor;
    private final String pageToken;
    /**
     * Public and non-final, so callers may change the load mode after construction.
     * buildObservable does not read it.
     */
    public LoadMode loadMode;

    public EventsPageLoader(final EventLabel label,
                            final int offset,
                            final int limit,
                            final boolean isLoadMore,
                            final EventService service) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service);
        this.label = label;
        this.offset = offset;
        this.limit = limit;
        this.nextLink = null;
        this.cursor = null;
        // This constructor sets DEFAULT and no cursor, so its request falls through to the
        // label-based branches.
        this.loadMode = LoadMode.DEFAULT;
        this.pageToken = null;
    }

    public EventsPageLoader(final EventLabel label,
                            final LoadMode loadMode,
                            final int offset,
                            final int limit,
                            final String cursor,
                            final EventService service) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service);
        this.label = label;
        this.offset = offset;
        this.limit = limit;
        this.nextLink = null;
        this.cursor = cursor;
        this.loadMode = loadMode;
        this.pageToken = null;
    }

    public EventsPageLoader(final EventLabel label,
                            final String nextLink,
                            final EventService service) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service);
        this.label = label;
        this.offset = 0;
        // Offset and limit are set to zero. With a next link they are not sent, since the request
        // follows the link path instead.
        this.limit = 0;
        this.nextLink = nextLink;
        this.cursor = null;
        this.pageToken = null;
        this.loadMode = LoadMode.LOAD_MORE;
    }

    @Override
    protected Observable<GetEventsEntity> buildObservable() {
        // Deferred so the branch is chosen and the service call made only at subscription time,
        // once per subscriber.
        return Observable.defer(new Func0<Observable<GetEventsEntity>>() {

            @Override
            public Observable<GetEventsEntity> call() {
                if (nextLink != null) {
                    return service.getEventsByLink(
                            ApiHelperImpl.Companion.pathFromLink(nextLink)
                    );
                }else if (cursor != null) {

                    String status = EventLabelMapper.INSTANCE.fromEventLabelToStatus(label);
                    String type = EventLabelMapper.INSTANCE.fromEventLabelToType(label);
                    String sort =  new SortQueryBuilder().sortFor(label);


                    // The cursor request still sends offset and limit alongside the cursor,
                    // together with the label's status, type and sort.
                    return service.getEventsWithCursor(status, type, cursor, offset, limit, sort);
                }


                else if (label == EventLabel.DEMO_DEFAULT || label == EventLabel.DEMO_PERSONAL) {
                    // Both demo labels go to the demo endpoint and are told apart by the label's
                    // value. No status, type or sort is sent.
                    return service.getDemoEvents(label.getValue(), offset, limit);
                } else if (label == EventLabel.FAVORITE) {
                    return service.getFavoriteEvents(offset, limit);
                } else if (label == EventLabel.PLAYER_PERSONAL_HIGHLIGHTS_EVENTS) {
                    String status = EventLabelMapper.INSTANCE.fromEventLabelToStatus(label);
                    String type = EventLabelMapper.INSTANCE.fromEventLabelToType(label);
                    String sort =  new SortQueryBuilder().sortFor(label);
                    // Personal highlights use their own endpoint with a final true flag, on top of
                    // the usual status, type and sort.
                    return service.getPersonalHighlights(status, type, offset, limit, sort, true);
                } else {
                    String status = EventLabelMapper.INSTANCE.fromEventLabelToStatus(label);
                    String type = EventLabelMapper.INSTANCE.fromEventLabelToType(label);
                    String sort =  new SortQueryBuilder().sortFor(label);


                    return service.getEvents(status, type, offset, limit, sort);
                }
            }

        });
    }





}
