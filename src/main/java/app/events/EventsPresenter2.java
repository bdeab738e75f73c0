/*
 * Shows events for a fixed list of labels by first loading them from the local event store and
 * then fetching fresh pages from the server. Server results are written back to the store, and the
 * store then reloads them into the view. Server requests collect in pendingRequests and are
 * started by drainPendingRequests, which moves them into activeRequests. Per-label counters in
 * requestCounters and eventCounts let a refresh fetch again as many events as the view last
 * showed, split into several requests. When auto refresh is enabled, Handler callbacks repeat the
 * refresh until pause, destroy or cancelAll removes them.
 */
package app.events;

import android.os.Handler;
import android.util.Log;

import api.EventService;

import app.api.ApiHelper;
import app.api.LabelPrefs;
import app.api.TimeoutHelper;
import app.error2.DefaultErrorSubscriber;
import app.error2.LoadMode;
import app.error2.UseCase;
import app.event.gson.EventGsonProvider;
import app.events2.EventsLoader2;
import app.events2.EventsPageLoader;
import app.events2.MergedEventsLoader;
import app.events3.EventStore;
import app.realm.StartupMode;
import app.storage.RefreshIntervals;
import app.util.ValidationUtils;

import com.syvonex.player.core.api.model.events.EventEntity;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import di.CommonFactory;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class EventsPresenter2 implements FrameRequest {
    private static final String TAG = "EventsPresenter";
    /**
     * Delay between automatic server refresh passes; used only when autoRefreshEnabled is set.
     */
    private static final long REFRESH_INTERVAL = RefreshIntervals.fiveMinutesMillis;
    /**
     * Delay between the repeated view.showEmptyState calls made by updateRunnable.
     */
    private static final long UPDATE_INTERVAL = RefreshIntervals.oneMinuteMillis;
    /**
     * Appended to a label's string to count the responses, failures included, received for that
     * label's current multi-part refresh.
     */
    private final String currentListCountKey = "current_list_count"; //server responses counter
    /**
     * Appended to a label's string to hold how many requests that label's multi-part refresh sent.
     */
    private final String requestNumberKey = "request_number";
    private final EventStore repository;
    private final String language;
    private final List<EventLabel> labels = new ArrayList<>();
    private final Lock lock = new ReentrantLock();
    private final LabelPrefs paginationStore;
    private EventsView2<EventLabel> view;
    /**
     * Filled by enqueueLabels, enqueueRefreshRequests and loadNextPage, and emptied only by
     * drainPendingRequests or cancelAll.
     */
    private Queue<EventsPageLoader> pendingRequests = new ConcurrentLinkedQueue<>();
    /**
     * Requests that have started. Each one is removed when its subscriber completes or fails.
     */
    private List<EventsPageLoader> activeRequests = new LinkedList<>();
    private List<UseCase> activeSubscriptions = new LinkedList<>();
    private Handler handler;
    /**
     * Keys are the label's string plus currentListCountKey or requestNumberKey, so each label
     * keeps two separate counters.
     */
    private HashMap<String, Integer> requestCounters = new HashMap<>();
    /**
     * Size of the last database result per label. enqueueRefreshRequests uses it to decide how
     * many events to fetch again.
     */
    private EnumMap<EventLabel, Integer> eventCounts = new EnumMap<EventLabel, Integer>(EventLabel.class);
    private CommonFactory commonFactory;
    private boolean refreshing = false;
    /**
     * How many non-local labels the last enqueueLabels call counted; isRefreshInProgress ends a
     * reload after that many responses.
     */
    private int labelsToLoad = 0;
    private int loadedRequests = 0;
    private boolean autoRefreshEnabled = false;
    private TimeoutHelper syncTracker;
    private final EventService loader;

    public EventsPresenter2(EventsView2<EventLabel> view, EventStore repository, List<EventLabel> labels, boolean enableUpdateAndRefresh, String lang, CommonFactory factory) {
        autoRefreshEnabled = enableUpdateAndRefresh;
        syncTracker = factory.getTimeoutHelper();

        this.view = view;
        String baseUrl = factory.getTokenStore().getAccessToken();
        ApiHelper helper = factory.getApiHelper();
        this.repository = repository;
        this.language = lang;
        this.labels.addAll(labels);
        paginationStore = factory.getLabelPrefs();
        this.handler = new Handler();
        this.commonFactory = factory;
        // One service instance with the event Gson converter, shared by every EventsPageLoader
        // this presenter creates.
        loader = factory.getServiceFactory().getRxServiceWithConverter(helper, EventService.class, baseUrl, EventGsonProvider.INSTANCE.getGson());
    }

    private void publishEvents(GetEventsEntity entity, final EventLabel label) {
        repository.replaceEvents(entity, label);
    }

    private void publishEventsWithoutCallbacks(GetEventsEntity eventsEntity, EventLabel label) {
        repository.saveEventsAsync(eventsEntity, label, null, null);
    }

    /**
     * Has a side effect beyond its name. During a reload, each call counts one finished request,
     * and the call that reaches labelsToLoad ends the reload and stops the view's indicator. For
     * example, with labelsToLoad 3 the third call stops it. Outside a reload it counts nothing and
     * returns false.
     */
    private boolean isRefreshInProgress() {
        if (refreshing) {
            loadedRequests++;
            if (loadedRequests >= labelsToLoad) {
                refreshing = false;
                view.stopRefreshing();
            }
            return true;
        }
        return false;
    }

    /**
     * Splits a refetch of the label's shown events into head requests of at most 20 plus a
     * REFRESH_LAST tail of 10. For a count of 55, pull is 45, giving (0,20), (20,20), (40,5) and a
     * tail at offset 45, so request_number is 4. For a count of 25 it gives (0,15) and a tail at
     * 15. For a count of 10 or less, or none known yet, only the tail at 0 is queued.
     */
    private void enqueueRefreshRequests(EventLabel label) {
        int headPartNumber = 0;
        int request_number = 0;
        Integer currentEventCount = eventCounts.get(label);
        LoadMode loadMode = LoadMode.REFRESH;
        if (currentEventCount != null && currentEventCount > 10) {
            Integer pullRequestCount = currentEventCount - 10;
            int p1offset = 0;

            if (pullRequestCount > 20) {
                do {
                    headPartNumber++;
                    pendingRequests.add(new EventsPageLoader(label, loadMode, p1offset, 20, language, loader));
                    p1offset += 20;
                } while (pullRequestCount > p1offset + 20);
            }
            if (pullRequestCount - p1offset > 0) {
                int p2offset = pullRequestCount - p1offset;
                headPartNumber++;
                pendingRequests.add(new EventsPageLoader(label, loadMode, p1offset, p2offset, language, loader));
                p1offset += p2offset;
            }

            request_number = headPartNumber + 1; //+ tail part
            pendingRequests.add(new EventsPageLoader(label, LoadMode.REFRESH_LAST, p1offset, 10, language, loader));
        } else {
            request_number = 1;//this is tail part
            pendingRequests.add(new EventsPageLoader(label, LoadMode.REFRESH_LAST, 0, 10, language, loader));
        }
        Log.d(TAG, " label=" + label + " REQUEST_NUMBER=" + request_number);
        // Both counters must be set before the requests run, because
        // EventFromServerSubscriber.onNext unboxes them for REFRESH and REFRESH_LAST responses.
        requestCounters.put(label + requestNumberKey, request_number);
        requestCounters.put(label + currentListCountKey, 0);
    }

    /**
     * DOWNLOAD_FAVORITE reads through MergedEventsLoader and every other label through
     * EventsLoader2. Each use case is tracked so cancelAll can unsubscribe it.
     */
    private void loadFromDatabase(EventLabel label, StartupMode type) {
        if (label == EventLabel.DOWNLOAD_FAVORITE) {
            UseCase subscriber = new MergedEventsLoader(commonFactory, language, null);
            activeSubscriptions.add(subscriber);
            subscriber.execute(new EventsFromDatabaseSubscriber(view, subscriber, label, type));
        } else {
            UseCase subscriber = new EventsLoader2(label, commonFactory, language, null);
            activeSubscriptions.add(subscriber);
            subscriber.execute(new EventsFromDatabaseSubscriber(view, subscriber, label, type));
        }
    }

    private void loadAllLabels(StartupMode type) {
        for (EventLabel label : labels) {
            loadFromDatabase(label, type);
        }
    }

    /**
     * The lock stops two drains from running the loop at once. Each polled request shows its label
     * as loading, is recorded as active and then starts with its own server subscriber.
     */
    private void drainPendingRequests() {
        try {
            lock.lock();
            while (!pendingRequests.isEmpty()) {
                EventsPageLoader request = pendingRequests.poll();
                view.showLoading(request.label);
                activeRequests.add(request);
                request.execute(new EventFromServerSubscriber(view, request));
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Requests and stored results for DOWNLOAD_FAVORITE go under FAVORITE.
     */
    private EventLabel toDisplayLabel(EventLabel label) {
        return label == EventLabel.DOWNLOAD_FAVORITE ? EventLabel.FAVORITE : label;
    }

    /**
     * Returns the distinct team ids that have visible text, from both team slots. A null list
     * gives an empty set, and events without attributes or game info are skipped.
     */
    private Set<String> collectTeamIds(List<EventEntity> eventEntities) {
        Set<String> teamIds = new HashSet<>();
        if (eventEntities == null) {
            return teamIds;
        }
        for (EventEntity eventEntity : eventEntities) {
            if (eventEntity.getAttributes() == null || eventEntity.getAttributes().getGameInfo() == null) {
                continue;
            }
            EventEntity.AttributesEntity.GameInfoEntity gameInfo = eventEntity.getAttributes().getGameInfo();
            if (ValidationUtils.hasVisibleText(gameInfo.getTeam1Id())) {
                teamIds.add(gameInfo.getTeam1Id());
            }
            if (ValidationUtils.hasVisibleText(gameInfo.getTeam2Id())) {
                teamIds.add(gameInfo.getTeam2Id());
            }
        }
        return teamIds;
    }

    /**
     * labelsToLoad counts every non-local label, including those not queued because they have not
     * timed out. A forced or timed-out label gets the multi-part refresh when isRefresh is set,
     * and otherwise a single DEFAULT request for the first 10 events. The timeout is checked with
     * the original label, while the request uses the display label.
     */
    private void enqueueLabels(List<EventLabel> labels, boolean isRefresh, boolean forceRequest) {
        labelsToLoad = 0;
        for (EventLabel label : labels) {
            if (!EventStore.isNotLocalLabel(label)) {
                continue;
            }
            labelsToLoad++;
            if (isRefresh) {
                if (forceRequest) {
                    enqueueRefreshRequests(toDisplayLabel(label));
                } else if (syncTracker.hasTimedOut(label) == true) {
                    enqueueRefreshRequests(toDisplayLabel(label));
                }
            } else {
                if (forceRequest) {
                    pendingRequests.add(new EventsPageLoader(toDisplayLabel(label),
                            LoadMode.DEFAULT, 0, 10, language, loader));
                } else if (syncTracker.hasTimedOut(label) == true) {
                    pendingRequests.add(new EventsPageLoader(toDisplayLabel(label),
                            LoadMode.DEFAULT, 0, 10, language, loader));
                }
            }
        }
    }

    /**
     * Replaces the label's stored events and, after the write succeeds, reloads every label from
     * the database; no error callback is given.
     */
    private void publishEventsAndReload(GetEventsEntity entity, final EventLabel label) {
        repository.replaceEventsAsync(entity, label, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                loadAllLabels(StartupMode.DEFAULT);
            }
        }, null);
    }

    /**
     * Unsubscribes and clears pending requests, started requests and database loads, in that
     * order. It then stops the refresh indicator if a reload was running and removes both timer
     * callbacks.
     */
    private void cancelAll() {
        Iterator<EventsPageLoader> requestIterator = pendingRequests.iterator();
        while (requestIterator.hasNext()) {
            UseCase request = requestIterator.next();
            request.unsubscribe();
            requestIterator.remove();
        }

        requestIterator = activeRequests.iterator();
        while (requestIterator.hasNext()) {
            UseCase request = requestIterator.next();
            request.unsubscribe();
            requestIterator.remove();
        }
        Iterator<UseCase> iterator = activeSubscriptions.iterator();
        while (iterator.hasNext()) {
            UseCase subscription = iterator.next();
            subscription.unsubscribe();
            iterator.remove();
        }

        if (view != null && refreshing) {
            view.stopRefreshing();
        }

        if (autoRefreshEnabled) {
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacks(updateRunnable);
        }
    }

    /**
     * Saves the page, then reloads only this label from the database. A write failure is printed
     * and shown to the view.
     */
    private void publishEventsWithErrorHandler(GetEventsEntity entity,
                                               final EventLabel label) {
        repository.saveEventsAsync(entity, label, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                loadFromDatabase(label, StartupMode.DEFAULT);
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                view.showError(error.getLocalizedMessage());
            }
        });
    }

    /**
     * Stores the next-page link for the label, or null when the response has no pagination, so
     * loadNextPage hides loading instead of requesting more.
     */
    private void updatePagination(GetEventsEntity eventsEntity, EventLabel label) {
        if (eventsEntity.getLinks() != null &&
                eventsEntity.getLinks().getPagination() != null) {
            paginationStore.putStringForLabel(eventsEntity.getLinks()
                            .getPagination().getNext(),
                    label);
        } else {
            paginationStore.putStringForLabel(null, label);
        }
    }

    /**
     * Timeouts are reset for every label first. forceRequest follows autoRefreshEnabled, so with
     * auto refresh off each label is queued only if syncTracker reports it timed out after that
     * reset.
     */
    @Override
    public void reload() {
        for (EventLabel label : labels) {
            syncTracker.resetTimeout(label);
        }
        enqueueLabels(labels, false, autoRefreshEnabled);
        // Set after enqueueLabels so that isRefreshInProgress counts responses against the new
        // labelsToLoad. If nothing was queued, the indicator stops at once.
        refreshing = true;
        loadedRequests = 0;
        if (pendingRequests.size() == 0) {
            view.stopRefreshing();
        } else {
            drainPendingRequests();
        }
    }

    public String getNextUrl(EventLabel label) {
        return paginationStore.getStringForLabel(label);
    }

    @Override
    public void destroy() {
        Log.d(TAG, "destroy");
        cancelAll();
        autoRefreshEnabled = false;
    }

    /**
     * Starts both timers again after pause. They then repost themselves until removed.
     */
    @Override
    public void resume() {
        Log.d(TAG, "resume");
        if (autoRefreshEnabled) {
            handler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
            handler.postDelayed(updateRunnable, UPDATE_INTERVAL);
        }
    }

    @Override
    public void loadLabel(EventLabel label) {
        loadFromDatabase(label, StartupMode.DEFAULT);
    }

    @Override
    public void pause() {
        Log.d(TAG, "pause");
        if (autoRefreshEnabled) {
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacks(updateRunnable);
        }
    }

    /**
     * A next page is requested only when a stored link has visible text and the label is not
     * local; in every other case loading is hidden so the indicator does not hang.
     */
    @Override
    public void loadNextPage(EventLabel label) {
        String next = getNextUrl(label);
        if (ValidationUtils.hasVisibleText(next)) {
            if (EventStore.isNotLocalLabel(label)) {
                pendingRequests.add(new EventsPageLoader(toDisplayLabel(label), next, loader));
                drainPendingRequests();
            } else {
                view.hideLoading(label);
            }
        } else {
            view.hideLoading(label);
        }
    }

    /**
     * Each label's first database result with START_DOWNLOAD_EVENTS then queues a server refresh
     * for that label.
     */
    @Override
    public void start() {
        loadAllLabels(StartupMode.START_DOWNLOAD_EVENTS);
    }

    /**
     * Reposts itself after each pass, so refreshes repeat until pause, cancelAll or a database
     * onNext removes it.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            android.util.Log.d(TAG, "refreshRunnable");
            enqueueLabels(labels, true, autoRefreshEnabled);
            drainPendingRequests();
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };
    /**
     * Reposts itself every UPDATE_INTERVAL and only asks the view to show its empty state; it
     * fetches nothing.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            android.util.Log.d(TAG, "updateRunnable");
            if (view != null) {
                view.showEmptyState();
            }
            handler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    private final class EventFromServerSubscriber extends DefaultErrorSubscriber<GetEventsEntity> {
        private final EventsPageLoader request;

        EventFromServerSubscriber(EventsView2 view,
                                  EventsPageLoader request) {
            super(view, "EventFromServerSubscriber", commonFactory.getExceptionProcessor());
            this.request = request;
        }

        /**
         * Records the sync time and updates search tags for every response, then takes the
         * multi-part refresh path or the single-page path.
         */
        @Override
        public void onNext(GetEventsEntity eventsEntity) {
            syncTracker.recordTime(request.label);
            view.showSearchTags(collectTeamIds(eventsEntity.getData()));

            if (request.loadMode != null && (request.loadMode == LoadMode.REFRESH ||
                    request.loadMode == LoadMode.REFRESH_LAST)) {
                Integer currentListCount =
                        requestCounters.get(request.label + currentListCountKey);
                Integer request_str = requestCounters.get(request.label + requestNumberKey);
                // test is the number of responses for this refresh including this one, so it is
                // compared with request_str to place this response.
                Integer test = currentListCount + 1;
                requestCounters.put(request.label + currentListCountKey, test);//update current step
                if (request.loadMode == LoadMode.REFRESH_LAST) {
                    updatePagination(eventsEntity, request.label);
                }
                // With request_str 1 the tail alone replaces and reloads all labels. For 4 parts,
                // the first response to arrive replaces the stored events, the second and third
                // append without callbacks, and the fourth saves and reloads the label, which
                // hides loading.
                if (request_str == 1) {
                    publishEventsAndReload(eventsEntity, request.label);
                    view.hideLoading(request.label);
                } else if (test == 1) {
                    publishEvents(eventsEntity, request.label);
                } else if (test.equals(request_str)) {
                    publishEventsWithErrorHandler(eventsEntity, request.label);
                    view.hideLoading(request.label);
                } else {
                    publishEventsWithoutCallbacks(eventsEntity, request.label);
                }
            } else {
                updatePagination(eventsEntity, request.label);
                if (isRefreshInProgress()) {
                    publishEventsAndReload(eventsEntity, request.label);
                } else {
                    publishEventsWithErrorHandler(eventsEntity, request.label);
                }
                view.hideLoading(request.label);
            }
        }

        @Override
        public void onCompleted() {
            android.util.Log.d("DefaultErrorSubscriber", "onCompleted");
            view.hideLoading(request.label);
            activeRequests.remove(request);
        }

        /**
         * The failure still counts as a response. For 3 parts with the second failing, the counts
         * go 1, 2 and 3, so the third response still matches request_str and triggers the reload.
         * It also counts toward ending a reload through isRefreshInProgress.
         */
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            syncTracker.resetTimeout(request.label);
            Integer currentListRequests = requestCounters.get(request.label + currentListCountKey);
            if (currentListRequests == null) {
                currentListRequests = 0;
            }
            currentListRequests++;
            requestCounters.put(request.label + currentListCountKey, currentListRequests);
            view.hideLoading(request.label);
            activeRequests.remove(request);

            isRefreshInProgress();
        }
    }

    private final class EventsFromDatabaseSubscriber extends DefaultErrorSubscriber<List<Event>> {
        private final EventLabel label;
        private final StartupMode requestType;
        private final UseCase subscriber;

        EventsFromDatabaseSubscriber(EventsView2 view, UseCase subscriber,
                                     EventLabel label,
                                     StartupMode requestType) {
            super(view, "EventsPresenter", commonFactory.getExceptionProcessor());
            this.label = label;
            this.requestType = requestType;
            this.subscriber = subscriber;
        }

        /**
         * The stored size sets how many events the next refresh of this label fetches again. The
         * local labels list holds only this label, so enqueueLabels resets labelsToLoad to 0 or 1.
         */
        @Override
        public void onNext(List<Event> events) {
            Log.d(getTag(), "onNext: " + events.size() + ". Label:" + label);
            eventCounts.put(label, events.size());
            view.showEvents(label, events);
            if (requestType == StartupMode.START_DOWNLOAD_EVENTS) {
                List<EventLabel> labels = new LinkedList<>();
                labels.add(label);
                enqueueLabels(labels, true, autoRefreshEnabled);
                drainPendingRequests();
            }
            if (autoRefreshEnabled) {
                Log.d("DefaultErrorSubscriber", "GetEventsFromDatabase ->onNext");

                // Removing before posting keeps one pending copy of each timer, so every database
                // result pushes the next refresh a full interval away.
                handler.removeCallbacks(refreshRunnable);
                handler.removeCallbacks(updateRunnable);
                handler.postDelayed(refreshRunnable, REFRESH_INTERVAL);
                handler.postDelayed(updateRunnable, UPDATE_INTERVAL);
            }
        }

        @Override
        public void onCompleted() {
            view.hideLoading(label);
            activeSubscriptions.remove(subscriber);
        }

        /**
         * A failed startup database load still queues the label's server refresh, with eventCounts
         * unset, so only the tail request of 10 is sent.
         */
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            activeSubscriptions.remove(subscriber);
            if (requestType == StartupMode.START_DOWNLOAD_EVENTS) {
                List<EventLabel> labels = new LinkedList<>();
                labels.add(label);
                enqueueLabels(labels, true, autoRefreshEnabled);
                drainPendingRequests();
            }
        }
    }
}
