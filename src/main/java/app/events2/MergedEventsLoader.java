/*
 * Combines the user's favorite events with downloaded videos into one list sorted newest first.
 * buildObservable starts a loader per label, merges their streams and groups the results by the
 * label of each list's first event. It then adds downloaded events missing from the favorites and
 * copies download ids onto matching ones.
 */
package app.events2;

import android.util.Log;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import app.error2.UseCase;
import schedulers.BackgroundSchedulers;
import di.CommonFactory;
import rx.functions.Action2;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func0;
import rx.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MergedEventsLoader extends UseCase {

    private final CommonFactory source;
    /**
     * Fixed at construction to DOWNLOADED_VIDEOS and FAVORITE, the two labels the map step reads
     * back.
     */
    private final List<EventLabel> labels = new LinkedList<>();
    private final List<Observable<List<Event>>> pendingRequests = new ArrayList<>();
    private static final String logTag = "d";
    private final String userId;
    private final String token;

    public MergedEventsLoader(final CommonFactory source,
                              final String userId,
                              final String token) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler());
        this.source = source;
        this.userId = userId;
        this.token = token;
        labels.add(EventLabel.DOWNLOADED_VIDEOS);
        labels.add(EventLabel.FAVORITE);
    }

    @Override
    public Observable<List<Event>> buildObservable() {
        // Cleared so repeated calls do not merge the requests from earlier builds again.
        pendingRequests.clear();
        for (EventLabel label : labels) {
            EventsLoader2 eventsLoader = new EventsLoader2(label, source, userId, token);
            pendingRequests.add(eventsLoader.buildObservable());
        }

        // merge subscribes to all loaders at once, so lists arrive in no fixed order. Keying the
        // map by label rather than by position keeps that order from mattering.
        return Observable.merge(pendingRequests).collect(new Func0<Map<EventLabel,List<Event>>>() {

            @Override
            public Map<EventLabel, List<Event>> call() {
                Log.d(logTag, "Thread = " + Thread.currentThread().getId() + " new Func0<List<Event>>() ");
                return new HashMap<>();
            }
        }, new Action2<Map<EventLabel,List<Event>>, List<Event>>() {

            @Override
            public void call(Map<EventLabel, List<Event>> resultList, List<Event> oneList) {
                // Empty or null lists are dropped because their label cannot be read from a first
                // element. A second list with the same label would replace the first.
                if (oneList != null && !oneList.isEmpty())
                    resultList.put(oneList.get(0).getEventLabel(), oneList);
            }

        }).map(new Func1<Map<EventLabel,List<Event>>, List<Event>>() {

            @Override
            public List<Event> call(Map<EventLabel, List<Event>> resultList) {
                Log.d(MergedEventsLoader.logTag, "Thread = " + Thread.currentThread().getId() + " events = " + resultList.size() +  " map ");
                List<Event> favoriteList = resultList.get(EventLabel.FAVORITE);
                if(favoriteList == null) {
                    // With no favorites, the result starts empty and ends up holding only the
                    // downloaded events.
                    favoriteList = new LinkedList<>();
                }
                // Add downloaded events missing from the favorites and copy the download id onto known ones.
                List<Event> downloadedList = resultList.get(EventLabel.DOWNLOADED_VIDEOS);
                if (downloadedList != null && !downloadedList.isEmpty()) {
                    for (Event downloadEvent : downloadedList) {
                        int position = favoriteList.indexOf(downloadEvent);
                        if(position<0) {
                            favoriteList.add(downloadEvent);
                        } else if(downloadEvent.getDownloadId()!=0L) {
                            Event serverEvent = favoriteList.get(position);
                            Log.d(logTag, "call:  eventName:" + serverEvent.getName() + " DownloadId:" + downloadEvent.getDownloadId());
                            serverEvent.setDownloadId(downloadEvent.getDownloadId());
                        }

                    }

                }
                return favoriteList;
            }
        }).doOnNext(new Action1<List<Event>>() {

            @Override
            public void call(List<Event> events) {
                // The list is sorted in place, so the same list object passed on to subscribers is
                // already ordered.
                Log.d(logTag, "Thread = " + Thread.currentThread().getId() + " events = " + events.size() +  " doOnNext");
                // Newest events first.
                Collections.sort(events, new Comparator<Event>() {

                    @Override
                    public int compare(Event lhs, Event rhs) {
                        // Comparing rhs to lhs reverses natural order, so an event starting later
                        // sorts before an earlier one.
                        return rhs.getStartDate().compareTo(lhs.getStartDate());
                    }

                });
            }

        });
    }

}
