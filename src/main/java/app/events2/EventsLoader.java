/*
 * Loads a page of events for a label from the server and merges locally downloaded copies into it.
 * buildObservable concatenates the remote request with a downloaded-videos request and collects
 * both results into a list in order. It then copies download details from each downloaded event
 * onto the matching server event. The page is chosen either by a next-page link or by offset,
 * limit, user, status and type, depending on which constructor was used, and the server's
 * pagination links are kept on the returned result.
 */
package app.events2;

import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.api.model.events.EventEntity;
import com.syvonex.player.core.api.model.events.EventLabelMapper;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.MappedResponse;
import com.syvonex.player.core.presentation.model.PaginationLinks;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;

import api.EventService;
import app.api.ApiHelperImpl;
import app.api.SortQueryBuilder;
import app.error2.ApiRequest;
import app.error2.LoadMode;
import app.events3.EventStore;
import schedulers.BackgroundSchedulers;
import rx.functions.Action2;
import rx.functions.Func1;
import rx.functions.Func0;
import rx.Observable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EventsLoader extends ApiRequest<EventService> {
    private final int offset;
    private final int limit;
    public final EventLabel label;
    private final String userId;
    private final String nextLink;
    private final LoadMode loadMode;
    private final String status;
    private final String type;
    /**
     * buildObservable adds the remote and offline streams here and concatenates them. Their order
     * decides which result is read as server and which as downloaded.
     */
    private final List<Observable<MappedResponse<List<Event>>>> requests = new ArrayList<>();

    public EventsLoader(final EventService service,
                        final EventLabel label,
                        final LoadMode loadMode,
                        final String userId,
                        final int offset,
                        final int limit) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service);
        this.label = label;
        this.offset = offset;
        this.limit = limit;
        this.nextLink = null;
        this.loadMode = loadMode;
        this.userId = userId;
        // Status and type are derived from the label up front, and the request later checks status
        // to pick its query.
        this.status = EventLabelMapper.INSTANCE.fromEventLabelToStatus(label);
        this.type = EventLabelMapper.INSTANCE.fromEventLabelToType(label);
    }

    public EventsLoader(final EventService service,
                        final EventLabel label,
                        final String status,
                        final String type,
                        final LoadMode loadMode,
                        final String userId,
                        final int offset,
                        final int limit) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service);
        this.label = label;
        this.offset = offset;
        this.limit = limit;
        this.nextLink = null;
        this.loadMode = loadMode;
        this.userId = userId;
        // Caller-supplied status and type are used as given instead of being derived from the
        // label.
        this.status = status;
        this.type = type;
    }

    public EventsLoader(final EventService service,
                        final EventLabel label,
                        final String nextLink) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service);
        this.label = label;
        this.offset = 0;
        this.limit = 0;
        // With a next link, offset, limit, user, status and type are not used because the request
        // follows the link directly. Load mode is fixed to LOAD_MORE.
        this.nextLink = nextLink;
        this.userId = null;
        this.loadMode = LoadMode.LOAD_MORE;
        this.status = null;
        this.type = null;
    }


    @Override
    protected Observable<MappedResponse<List<Event>>> buildObservable() {


        // Deferred so the label, link and paging values are read only when the stream is
        // subscribed. The branch order is: a next link wins over everything, then demo labels,
        // then FAVORITE, then the status/type query.
        Observable<MappedResponse<List<Event>>> remoteRequest = Observable.defer(new Func0<Observable<GetEventsEntity>>() {

            @Override
            public Observable<GetEventsEntity> call() {
                if (nextLink != null) {
                    return service.getEventsByLink(
                            ApiHelperImpl.Companion.pathFromLink(nextLink)
                    );
                }
                if (label == EventLabel.DEMO_DEFAULT || label == EventLabel.DEMO_PERSONAL) {
                    return service.getUserDemoEvents(userId, label.getValue(), offset, limit);
                } else if (label == EventLabel.FAVORITE) {
                    return service.getUserFavoriteEvents(userId, offset, limit);
                }
                else if (status != null) {
                    String sort =  new SortQueryBuilder().sortFor(label);
                    return service.getUserEvents(userId, status, type, offset, limit, sort);
                }
                else {
                    String status = EventLabelMapper.INSTANCE.fromEventLabelToStatus(label);
                    String type = EventLabelMapper.INSTANCE.fromEventLabelToType(label);
                    String sort =  new SortQueryBuilder().sortFor(label);

                    return service.getUserEvents(userId, status, type, offset, limit, sort);
                }
            }

        }).map(new Func1<GetEventsEntity, MappedResponse<List<Event>>>() {

            @Override
            public MappedResponse<List<Event>> call(GetEventsEntity resp) {
                final List<EventEntity> eventEntityList = resp.getData();
                List<Event> resultList = new LinkedList<>();
                // A null data list gives an empty result instead of failing, and each entity is
                // mapped with this loader's label.
                if(eventEntityList!=null) {
                    for (EventEntity eventEntity : eventEntityList) {
                        resultList.add(EventMapper.INSTANCE.fromServerApiToEvent(eventEntity, label));
                    }
                }
                PaginationLinks paginationLinks = null;
                if(resp.getLinks()!=null && resp.getLinks().getPagination()!=null) {
                    paginationLinks = new PaginationLinks(resp.getLinks().getPagination().getNext(), resp.getLinks().getPagination().getPrev());
                }
                // Missing links or pagination produce PaginationLinks with both next and prev
                // null, so callers never receive a null links object.
                return new MappedResponse<>(resultList, paginationLinks != null ? paginationLinks: new PaginationLinks(null,null));
            }

        });


        // The offline stream comes from a second loader for DOWNLOADED_VIDEOS, built from the
        // application's common factory with null for its last two arguments. Its plain list is
        // wrapped with empty pagination links so it has the same type as the remote result.
        Observable<MappedResponse<List<Event>>> offlineRequest = new EventsLoader2(EventLabel.DOWNLOADED_VIDEOS, SyvonexApplicationCore.getInstance().getCommonFactory(),null,null).buildObservable().map(new Func1<List<Event>, MappedResponse<List<Event>>>() {
            @Override
            public MappedResponse<List<Event>> call(List<Event> resp) {
                return new MappedResponse<>(resp, new PaginationLinks(null,null));
            }
        });

        requests.add(remoteRequest);

        requests.add(offlineRequest);
        // concat subscribes to the streams one after another, so results arrive in the order they
        // were added: remote first, offline second. collect gathers every emission into one list,
        // emitted once both streams complete. An error in either stream ends the whole stream.
        return Observable.concat(requests).collect(new Func0<List<MappedResponse<List<Event>>>>() {

            @Override
            public List<MappedResponse<List<Event>>> call() {
                return new ArrayList<>();
            }
        }, new Action2<List<MappedResponse<List<Event>>>, MappedResponse<List<Event>>>() {
            @Override
            public void call(List<MappedResponse<List<Event>>> mappedObjectsList
                    , MappedResponse<List<Event>> t2) {
                mappedObjectsList.add(t2);
            }
        }).map(new Func1<List<MappedResponse<List<Event>>>, MappedResponse<List<Event>>>() {
            @Override
            public MappedResponse<List<Event>> call(List<MappedResponse<List<Event>>> mappedObjectsList) {
                // First entry holds the server events, second the locally downloaded ones.
                MappedResponse<List<Event>> serverEvents = mappedObjectsList.get(0);
                List<Event> serverMappedList = serverEvents.mappedObject;
                final List<Event> downloadedList = mappedObjectsList.get(1).mappedObject;

                for (Event downloadEvent : downloadedList){
                    // Matching relies on Event.equals through indexOf, so a downloaded event
                    // attaches only to a server event it equals. Unmatched downloaded events are
                    // not added to the page.
                    int position = serverMappedList.indexOf(downloadEvent);
                    if(position != -1){
                        Event serverEvent = serverMappedList.get(position);
                        // The server event takes the download id chosen by
                        // EventStore.maxDownloadId from the two events. It also takes the local HD
                        // path, panorama path and download type from the downloaded copy.
                        long downloadId = EventStore.maxDownloadId(serverEvent, downloadEvent);
                        serverEvent.setDownloadId(downloadId);
                        serverEvent.setDownloaded(serverEvent.getDownloadId() == 0L);
                        serverEvent.setHdLocalPath(downloadEvent.getHdLocalPath());
                        serverEvent.setPanoLocalPath(downloadEvent.getPanoLocalPath());
                        serverEvent.setDownloadType(downloadEvent.getDownloadType());
                    }
                }
                // The server response object is returned with its list changed in place and its
                // original pagination links intact.
                return serverEvents;
            }
        });
    }

}
