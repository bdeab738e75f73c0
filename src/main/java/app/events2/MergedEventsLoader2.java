/*
 * Builds one EventsLoader2 observable per label, merges them, and gathers every list they emit
 * into a single list. It then sorts that list by start date. Only the first label chooses the
 * order: newest first for favorite, downloaded and team labels, and oldest first for upcoming
 * labels. Any other first label makes doOnNext throw, and RxJava turns that into onError. With an
 * empty label list, collect still emits its empty list, and labels.get(0) then fails the same way.
 */
package app.events2;

import android.util.Log;

import app.error2.UseCase;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import app.events3.EventStore;
import schedulers.BackgroundSchedulers;
import rx.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Func0;
import di.CommonFactory;

public class MergedEventsLoader2 extends UseCase {

    private final List<EventLabel> labels;
    /**
     * Refilled on every buildObservable call. A copy is handed to merge, so a later clear can't
     * change an observable that was already built.
     */
    private final List<Observable<List<Event>>> loaders = new ArrayList<>();
    private final CommonFactory provider;
    private final String filterId;
    private final String fallbackId;

    private static final String TAG = "h";

    public MergedEventsLoader2(List<EventLabel> labels, CommonFactory provider, String filterId, String fallbackId) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler());
        this.provider = provider;
        this.filterId = filterId;
        this.fallbackId = fallbackId;
        this.labels = labels;
    }


    @Override
    public Observable<List<Event>> buildObservable() {
        loaders.clear();
        for (EventLabel label : this.labels) {
            EventsLoader2 eventsLoader2 = new EventsLoader2(label, provider, filterId, fallbackId);
            // Each per-label loader opens its own Realm when the merged observable is subscribed,
            // not when it is built here.
            loaders.add(eventsLoader2.buildObservable());
        }

        // merge passes the lists on in whatever order the loaders finish, so the sort below is
        // what fixes the final order.
        return Observable.merge(new ArrayList<>(loaders))
                .collect(new Func0<List<Event>>() {
                    @Override
                    public List<Event> call() {
                        Log.d(TAG, "Thread = " +  Thread.currentThread().getId() + " new Func0<List<Event>>() ");
                        // collect calls this once per subscription, so every subscriber gets its
                        // own list to fill.
                        return new LinkedList<>();
                    }
                }, new Action2<List<Event>, List<Event>>() {
                    @Override
                    public void call(List<Event> events, List<Event> events2) {
                        Log.d(TAG, "Thread = " +  Thread.currentThread().getId() + " events = " +events.size() +  " events2 = " +events2.size() + " Action2");
                        // Appends each loader's list to the shared list. A merge of three labels
                        // yields one list that holds all three loaders' events.
                        events.addAll(events2);
                    }
                })

                .doOnNext(new Action1<List<Event>>() {
                    @Override
                    public void call(List<Event> events) {
                        Log.d(TAG, "Thread = " +  Thread.currentThread().getId() + " events = " +events.size() + " doOnNext");
                        EventLabel label = labels.get(0);
                        if (label.equals(EventLabel.FAVORITE) || label.equals(EventLabel.DOWNLOADED_VIDEOS) || EventStore.isTeamLabel(label)) {
                            Collections.sort(events, new Comparator<Event>() {
                                @Override
                                public int compare(Event ev1, Event ev2) {
                                    // The arguments are swapped, so a later start date sorts
                                    // first.
                                    return ev2.getStartDate().compareTo(ev1.getStartDate());
                                }
                            });
                        } else if (EventStore.isUpcomingLabel(label)) {
                            Collections.sort(events, new Comparator<Event>() {
                                @Override
                                public int compare(Event event1, Event event2) {
                                    // Compares in natural order, so the soonest start date sorts
                                    // first.
                                    return event1.getStartDate().compareTo(event2.getStartDate());
                                }
                            });
                        } else {
                            throw new IllegalStateException("Please specify sort options");
                        }
                    }
                });
    }

}
