/*
 * Merges two event sources into one list shown under the first label. Each of two EventsPresenter2
 * loaders handles one label and reports to callback1, which tracks the labels still loading. Once
 * none is pending, callback1 joins each label's latest list in label order. While fewer than ten
 * events are joined it keeps loading: first the first loader's next page, then a single start of
 * the second loader, then that loader's pages. Only after that does it pass the result to the
 * outer view, and start, reload and loadLabel all reset both loaders first.
 */
package app.events;

import android.util.Log;

import app.api.TimeoutHelper;

import app.events3.EventStore;

import app.util.ValidationUtils;

import di.CommonFactory;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventsPresenter implements FrameRequest {

    private static final String TAG = "e";

    /**
     * Index 0 is the primary label and index 1 the fallback, so at least two entries are needed.
     */
    private final List<EventLabel> labels = new ArrayList<>();

    private EventsView2<EventLabel> callback;
    private EventsPresenter2 firstLoader;
    private EventsPresenter2 secondLoader;
    private TimeoutHelper eventStore;

    /**
     * Set only by start; loadNextPage pages the first loader only while this is true.
     */
    private boolean started = false;
    /**
     * Set when loadNextPage first starts the second loader; after that, the second loader's next
     * pages may be requested.
     */
    private boolean fallbackLoaded = false;

    private List<EventLabel> pendingLabels = new LinkedList<>();
    private Map<EventLabel, List<Event>> eventsByLabel = new HashMap<>();

    private EventsView2<EventLabel> callback1 = new EventsView2<EventLabel>() {

        @Override
        public void showSearchTags(Set<String> entityIds) {
        }

        @Override
        public void showEvents(EventLabel label, List<Event> events) {
            if (!events.isEmpty()) {
                // put replaces any earlier list for this label, while an empty result leaves the
                // earlier list in place.
                eventsByLabel.put(label, events);
            }

            pendingLabels.remove(label);

            if (pendingLabels.isEmpty()) {

                List<Event> loadedEvents = new LinkedList<>();

                for (EventLabel l : labels) {
                    if (eventsByLabel.get(l) != null) {
                        loadedEvents.addAll(eventsByLabel.get(l));
                    }
                }

                // Too few events: keep loading from the next available source first
                if (loadedEvents.size() < 10) {
                    // Until the second loader has started, this always loads more; after that, it
                    // loads more only while getFirstValidId still finds a next URL.
                    if (!fallbackLoaded) {
                        loadNextPage(null);
                        return;
                    } else if(ValidationUtils.hasVisibleText(getFirstValidId(null))) {
                        loadNextPage(null);
                        return;
                    }
                }

                // For example, if the first label gives 4 events and has no next URL, the second
                // loader is started; if it adds 8, the 12 joined events reach this point.
                if (callback != null) {
                    callback.hideLoading(primaryLabel());
                    callback.showEvents(primaryLabel(), loadedEvents);
                } else {
                    Log.e(TAG, "Can't display events; view == null");
                }
            }

        }

        @Override
        public void hideLoading(EventLabel label) {
            // Only the primary label's hideLoading reaches the outer view; the fallback label's is
            // dropped.
            if (primaryLabel().equals(label)) {
                if (callback != null) {
                    callback.hideLoading(label);
                }
            }
        }

        public void onLabelEmpty(EventLabel label) {

            pendingLabels.remove(label);

            if (pendingLabels.isEmpty()) {
                if (callback != null) {
                    callback.hideLoading(primaryLabel());
                }
            }

        }

        @Override
        public void showError(String s) {
            if (callback != null) {
                callback.showError(s);
            }
        }

        @Override
        public void stopRefreshing() {
            if (callback != null) {
                callback.stopRefreshing();
            }
        }

        @Override
        public void showLoading(EventLabel label) {
        }

        @Override
        public void showEmptyState() {
        }
    };

    private EventLabel primaryLabel() {
        return labels.get(0);
    }

    public EventsPresenter(EventsView2<EventLabel> callback, CommonFactory factory, EventStore store, List<EventLabel> labels) {
        this.callback = callback;
        this.labels.addAll(labels);

        eventStore = factory.getTimeoutHelper();

        // Both loaders report to callback1 rather than to callback, so their results always pass
        // through the merging logic.
        firstLoader = new EventsPresenter2(callback1, store, Collections.singletonList(labels.get(0)), false, null, factory);
        secondLoader = new EventsPresenter2(callback1, store, Collections.singletonList(labels.get(1)), false, null, factory);
    }

    private void reset() {
        pendingLabels.clear();
        eventsByLabel.clear();

        firstLoader.destroy();
        secondLoader.destroy();

        started = false;
        fallbackLoaded = false;
    }

    @Override
    public void reload() {
        reset();

        eventStore.resetTimeouts(labels);

        pendingLabels.add(labels.get(0));
        firstLoader.start();
    }

    @Override
    public void destroy() {
        reset();

        callback = null;
    }

    /**
     * The label argument is ignored; the method returns the first loader's next URL if it has
     * visible text, otherwise the second loader's, which may be blank.
     */
    public String getFirstValidId(EventLabel label) {
        final String url1 = firstLoader.getNextUrl(labels.get(0));
        final String url2 = secondLoader.getNextUrl(labels.get(1));

        if (ValidationUtils.hasVisibleText(url1)) {
            return url1;
        } else {
            return url2;
        }
    }

    @Override
    public void resume() {
        firstLoader.resume();
        secondLoader.resume();
    }

    @Override
    public void loadLabel(EventLabel label) {
        reset();

        for (EventLabel l: labels) {
            pendingLabels.add(l);
        }

        firstLoader.loadLabel(labels.get(0));
        secondLoader.loadLabel(labels.get(1));
    }

    @Override
    public void pause() {
        firstLoader.pause();
        secondLoader.pause();
    }

    @Override
    public void start() {
        reset();
        firstLoader.start();
        started = true;
    }

    @Override
    public void loadNextPage(EventLabel label) {
        // The label argument is ignored. Sources are tried in order: the first loader's next page,
        // the second's next page, then a one-time start of the second loader; with none left,
        // nothing happens.
        final String url1 = firstLoader.getNextUrl(labels.get(0));
        final String url2 = secondLoader.getNextUrl(labels.get(1));

        if (started && ValidationUtils.hasVisibleText(url1)) {
            pendingLabels.add(labels.get(0));
            firstLoader.loadNextPage(labels.get(0));

        } else if (fallbackLoaded && ValidationUtils.hasVisibleText(url2)) {
            pendingLabels.add(labels.get(1));
            secondLoader.loadNextPage(labels.get(1));
        } else {
            if (!fallbackLoaded) {
                fallbackLoaded = true;
                secondLoader.start();
            }
        }
    }
}
