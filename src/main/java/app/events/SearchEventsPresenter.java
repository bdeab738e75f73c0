/*
 * Drives a search screen of labelled event lists. executeSearch sends one request per label, to
 * the server when connected and the label is not local, otherwise to the local database; results
 * go into a shared per-label cache, and the view is shown copies. Input passes through a 200 ms
 * gate: search and refreshAll run at once when it is open and otherwise post a debounced search on
 * the Handler, reload posts a delayed refresh, and forceSearch skips only a repeated query. Each
 * response carries its request time, and a per-label timestamp map drops any response not newer
 * than the last one applied. The expected order is restoreQuery, then start, and finally destroy,
 * which cancels pending work and detaches the view.
 */
package app.events;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvonex.player.core.api.model.events.EventLabelMapper;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.MappedResponse;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import api.EventService;
import app.api.ApiHelper;
import app.api.LabelPrefs;
import di.CommonFactory;
import app.events2.EventsLoader;
import app.events2.EventsLoader2;
import app.events2.MergedEventsLoader2;
import app.event.gson.EventGsonProvider;
import app.events3.EventStore;
import app.error2.DefaultErrorSubscriber;
import app.error2.LoadMode;
import app.error2.UseCase;
import app.util.ValidationUtils;

public class SearchEventsPresenter implements FrameRequest {

    /**
     * Server client created once in the constructor with the event Gson converter, shared by
     * searches and next-page loads.
     */
    final private EventService searchService;
    final private LabelPrefs labelPrefs;
    final private CommonFactory dependencies;
    final private Handler handler;
    /**
     * For each label, the request time of the newest response applied; isLatestRequest drops
     * anything not newer.
     */
    final private Map<EventLabel, Long> labelTimestamps;
    /**
     * In-flight requests, added when started and removed on completion or error, so cancelPending
     * can unsubscribe what is still running.
     */
    final private List<UseCase> databaseRequests;
    final private List<EventsLoader> serverRequests;
    /**
     * Labels this screen shows; search, refresh and start iterate them in this order.
     */
    final private List<EventLabel> labels;
    /**
     * Set to true in the constructor, so loads use status and source to choose merged labels and
     * server filters.
     */
    final private boolean statusMode;
    final private String status;
    final private String source;

    final private ConnectivityChecker connectivity;

    /**
     * Anchor of the 200 ms gate checked by isThrottled; reload may push it into the future.
     */
    private long lastRequestTime;
    /**
     * Time of the last forceSearch, used to drop a repeat of the same query within 200 ms.
     */
    private long lastForceTime;

    /**
     * True while a delayed reload is posted; scheduleSearch queues nothing meanwhile.
     */
    private boolean refreshScheduled;

    @Nullable
    private EventsView2<EventLabel> view;

    /**
     * Current search text; setQuery and restoreQuery replace null with an empty string.
     */
    private String query;
    /**
     * Set by executeSearch and refreshAll, cleared by setQuery; a queued debounced search is
     * skipped while it is set.
     */
    private boolean searching;

    /**
     * Shared per-label cache whose lists are edited in place; set to null on destroy.
     */
    private Map<EventLabel, List<Event>> eventCache;

    /**
     * Once start has run, restoreQuery can no longer overwrite the query.
     */
    private boolean started;
    /**
     * When true, start runs a full search; otherwise it replays cached lists.
     */
    private boolean firstLoad;

    private static final String TAG = "j";

    public SearchEventsPresenter(@NonNull EventsView2<EventLabel> view, List<EventLabel> labels,
                                 String status, String source, Map<EventLabel, List<Event>> eventCache, CommonFactory dependencies) {

        // Bound to the creating thread's Looper, so posted debounced searches and reloads run on
        // that thread.
        this.handler = new Handler();
        this.labelTimestamps = new HashMap<>();
        this.databaseRequests = new LinkedList<>();
        this.serverRequests = new LinkedList<>();

        this.lastRequestTime = 0;
        this.lastForceTime = 0;
        this.refreshScheduled = false;
        this.query = "";
        this.searching = false;
        this.started = false;
        this.firstLoad = true;
        this.view = view;
        this.labelPrefs = dependencies.getLabelPrefs();
        this.labels = labels;
        this.connectivity = dependencies.getConnectivityChecker();
        this.eventCache = eventCache;
        this.dependencies = dependencies;
        String apiBaseUrl = dependencies.getTokenStore().getAccessToken();
        ApiHelper apiHelper = dependencies.getApiHelper();

        statusMode = true;
        this.status = status;
        this.source = source;
        searchService = dependencies.getServiceFactory().getRxServiceWithConverter(apiHelper, EventService.class, apiBaseUrl,
                EventGsonProvider.INSTANCE.getGson());
    }


    // Returns a copy of every event so the view does not share references with the cache
    private List<Event> copyEvents(List<Event> referenceList) {
        final List<Event> list = new LinkedList<>();

        for (final Event event : referenceList) {
            list.add(new Event(event));
        }
        return list;
    }

    /**
     * A missing entry is replaced by a new empty list stored in the cache, so later calls for the
     * label return the same instance and updates go through it.
     */
    private List<Event> getEventList(@NonNull EventLabel label) {
        List<Event> result = eventCache != null ? eventCache.get(label) : null;
        if (result == null) {
            Log.e(TAG, "Temporary eventList == null; EventLabel = " + label);
            result = new LinkedList<>();
            eventCache.put(label, result);
        }
        return result;
    }

    /**
     * Builds the list to show for one response and writes it to the cache. PULL_TO_REFRESH and
     * DEFAULT replace the cache with the fetched events, and PULL_TO_REFRESH also ends the
     * indicator. LOAD_MORE appends to the cached list, so 10 cached plus 10 fetched gives 20. Any
     * other mode leaves the result empty, so the label's cache is cleared.
     */
    @NonNull
    private List<Event> applyPurpose(@NonNull EventsView2<EventLabel> view, @NonNull LoadMode purpose, @NonNull List<Event> fetched, EventLabel label) {
        List<Event> result = new LinkedList<>();
        switch (purpose) {
            case PULL_TO_REFRESH:
                view.stopRefreshing();
                result = fetched;
                break;
            case LOAD_MORE:
                // The result is the cached list itself; replaceEvents then sees equal lists and
                // leaves it alone, whereas clearing first would empty both.
                result = getEventList(label);
                result.addAll(fetched);
                break;
            case DEFAULT:
                result = fetched;
                break;
            default:
                Log.e(TAG, " Undefined RequestPurpose; purpose = " + purpose);
        }
        replaceEvents(label, result);
        return result;
    }

    /**
     * Debounce: each call inside the gate drops earlier posted runnables and restarts the 200 ms
     * delay, so only the last input runs. Nothing is queued while a search is running or a reload
     * is posted, which also keeps removeCallbacksAndMessages from dropping that reload.
     */
    private void scheduleSearch() {
        if (!searching && !refreshScheduled) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // An executeSearch during the delay makes this redundant; query is read at
                    // run time, so the latest text is used.
                    if (!searching) {
                        // search checks the gate again and may defer once more.
                        search(query);
                    }
                }
            }, 200L);
        }
    }

    /**
     * Returns false if this label already applied a response stamped at or after requestTimestamp.
     * For example, with requests at 1000 and 1300 where 1300 answers first, 1300 is stored and the
     * later 1000 response is dropped. A dropped pull-to-refresh response still ends the indicator.
     * An accepted response records its stamp.
     */
    private boolean isLatestRequest(@NonNull EventLabel eventLabel, long requestTimestamp, @NonNull LoadMode purpose) {
        Long candidate = labelTimestamps.get(eventLabel);
        if (candidate != null && candidate >= requestTimestamp) {
            if (purpose == LoadMode.PULL_TO_REFRESH && view != null) {
                view.stopRefreshing();
            }
            return false;
        } else {
            labelTimestamps.put(eventLabel, requestTimestamp);
            return true;
        }
    }

    // True once more than 200 ms have passed since the last request
    private boolean isThrottled(long time) {
        // Example: lastRequestTime 1000 and time 1150 give 1200 < 1150, which is false, so the
        // caller defers; at 1250 the check passes.
        return lastRequestTime + 200L < time;
    }

    /**
     * Updates both times, so a forced search also closes the gate for search and refreshAll.
     */
    private void markQueryTime(long time) {
        lastForceTime = time;
        lastRequestTime = time;
    }

    private void setQuery(String text) {
        if (text == null) {
            query = "";
        } else {
            query = text;
        }
        this.searching = false;
    }

    private void setLastRequestTime(long time) {
        lastRequestTime = time;
    }

    /**
     * Drops every posted runnable, unsubscribes all tracked requests and ends the refresh
     * indicator.
     */
    private void cancelPending() {
        handler.removeCallbacksAndMessages(null);

        for (UseCase useCase: databaseRequests) {
            useCase.unsubscribe();
        }

        for (EventsLoader request: serverRequests) {
            request.unsubscribe();
        }
        if (view != null) {
            view.stopRefreshing();
        }
    }

    /**
     * One next-page link is kept per label under a fixed key; getPaginationToken reads it back for
     * loadNextPage.
     */
    private void savePagination(String urlToPage, EventLabel label) {
        labelPrefs.putStringForLabelKey(urlToPage, label, "search_events_pagination");
    }

    /**
     * Edits the cached list in place so the cache keeps one instance per label. The equals check
     * skips work when nothing changed and stops a list from being cleared when it is passed in as
     * its own replacement.
     */
    private void replaceEvents(@NonNull EventLabel label, @NonNull List<Event> events) {
        List<Event> eventsToChange = getEventList(label);
        if (!eventsToChange.equals(events)) {
            eventsToChange.clear();
            eventsToChange.addAll(events);
        }
    }

    private void searchDatabase(String query, final long requestTimestamp,
                                @NonNull final LoadMode purpose, final EventLabel label) {
        String fixedQuery = query == null ? "" : query;

        // Status mode loads the merged labels mapped from status, yet results are delivered under
        // the given label.
        if (statusMode) {
            final List<EventLabel> acceptableLabels = EventLabelMapper.INSTANCE.fromStatusToEventLabel(status);
            UseCase request = new MergedEventsLoader2(acceptableLabels, dependencies, null, fixedQuery);
            request.execute(new EventsFromDatabaseSubscriber(view, request, label, requestTimestamp, purpose));
            databaseRequests.add(request);
        } else {
            UseCase request = new EventsLoader2(label, dependencies, null, fixedQuery);
            request.execute(new EventsFromDatabaseSubscriber(view, request, label, requestTimestamp, purpose));
            databaseRequests.add(request);
        }
    }

    /**
     * Every label's request shares requestTimestamp. A label goes to the server only when
     * connected and not local, otherwise to the database. Without a view nothing runs and
     * searching is left unchanged.
     */
    private void executeSearch(String query, final long requestTimestamp, @NonNull final LoadMode purpose) {
        if (view != null) {
            searching = true;
            for (EventLabel label: labels) {
                if (connectivity.isConnected() && !EventStore.isLocalLabel(label)) {
                    searchServer(query, requestTimestamp, purpose, label);

                } else {
                    searchDatabase(query, requestTimestamp, purpose, label);
                }
            }
        } else {
            Log.e(TAG, " Can't executeSearch(); view == null");
        }
    }

    private void searchServer(String query, long requestTimestamp, @NonNull LoadMode purpose, EventLabel label) {
        // A query without visible text is passed to the server as null.
        String fixedQuery = ValidationUtils.hasVisibleText(query) ? query : null;
        EventsLoader request;

        if (statusMode) {
            request = new EventsLoader(searchService, label, status, source, purpose, fixedQuery,
                    0, 10);
        } else {
            request = new EventsLoader(searchService, label, purpose, fixedQuery,
                    0, 10);
        }

        request.execute(new EventsFromServerSubscriber(view, request, requestTimestamp, purpose));
        serverRequests.add(request);
    }

    /**
     * The query is stored before the gate check, so a deferred run reads the newest text. When the
     * gate is open the search runs now and moves the gate forward.
     */
    public void search(String query) {
        final long requestTimestamp = System.currentTimeMillis();
        setQuery(query);
        if (isThrottled(requestTimestamp)) {
            setLastRequestTime(requestTimestamp);
            executeSearch(query, requestTimestamp, LoadMode.DEFAULT);
        } else {
            scheduleSearch();
        }
    }


    public String getPaginationToken(EventLabel label) {
        return labelPrefs.getStringForLabelKey(label, "search_events_pagination");
    }

    /**
     * Clears the query and reloads every label from the database only, regardless of connectivity,
     * as a pull-to-refresh. Inside the gate it instead queues a debounced search, which later runs
     * search with the empty query in DEFAULT mode.
     */
    public void refreshAll() {
        final long requestTimestamp = System.currentTimeMillis();
        setQuery("");
        if (isThrottled(requestTimestamp)) {
            setLastRequestTime(requestTimestamp);
            searching = true;
            for (EventLabel label: labels) {
                searchDatabase("", requestTimestamp, LoadMode.PULL_TO_REFRESH, label);
            }
        } else {
            scheduleSearch();
        }
    }

    /**
     * Inside the gate, moves lastRequestTime 200 ms ahead, flags refreshScheduled and runs the
     * refresh after 100 ms. Example: a reload at 1000 sets 1200, so a search at 1300 is deferred
     * because 1400 < 1300 fails.
     */
    @Override
    public void reload() {
        if (isThrottled(System.currentTimeMillis())) {
            setLastRequestTime(System.currentTimeMillis());
            executeSearch(query, System.currentTimeMillis(), LoadMode.PULL_TO_REFRESH);
        } else {
            setLastRequestTime(System.currentTimeMillis() + 200L);
            refreshScheduled = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeSearch(query, System.currentTimeMillis(), LoadMode.PULL_TO_REFRESH);
                    // Clearing the flag afterwards lets debounced searches queue again.
                    refreshScheduled = false;
                }
            }, 100L);
        }
    }

    /**
     * The query only takes effect before start. firstLoad is always updated and decides whether
     * start searches or replays the cache.
     */
    public void restoreQuery(String query, boolean firstLoad) {
        if (query == null) {
            query = "";
        }
        if (!started) {
            this.query = query;
        }
        this.firstLoad = firstLoad;
    }

    /**
     * Late responses then find no view and return; clearing timestamps leaves no per-label state
     * behind.
     */
    @Override
    public void destroy() {
        cancelPending();
        view = null;
        eventCache = null;
        labelTimestamps.clear();
    }

    @Override
    public void resume() {

    }

    /**
     * Local labels are queried again from the database with the current query. Other labels show a
     * copy of the cached list and end loading without a request.
     */
    @Override
    public void loadLabel(EventLabel label) {
        if (view != null) {
            final long timestamp = System.currentTimeMillis();
            if (EventStore.isLocalLabel(label)) {
                searchDatabase(query, timestamp, LoadMode.PULL_TO_REFRESH, label);
            } else if (view != null) {
                view.showEvents(label, copyEvents(getEventList(label)));
                view.hideLoading(label);
            }
        } else {
            Log.e(TAG, " Can't refreshFromDataBase; view == null");
        }
    }

    @Override
    public void pause() {

    }

    /**
     * For non-local labels, loads the page at the stored next link in LOAD_MORE mode, so results
     * append. Without a link, or for a local label, loading just ends. A fresh timestamp lets the
     * response pass isLatestRequest against earlier ones.
     */
    @Override
    public void loadNextPage(EventLabel label) {
        if (view != null) {
            final String nextPageUrl = getPaginationToken(label);
            if (ValidationUtils.hasVisibleText(nextPageUrl)) {
                if (EventStore.isNotLocalLabel(label)) {
                    final EventsLoader request = new EventsLoader(searchService,
                            label, nextPageUrl);
                    request.execute(new EventsFromServerSubscriber(
                            view, request, System.currentTimeMillis(), LoadMode.LOAD_MORE));
                    serverRequests.add(request);
                } else {
                    view.hideLoading(label);
                }
            } else {
                view.hideLoading(label);
            }

        } else {
            Log.e(TAG, "Can't download next page; EventsView == null");
        }
    }

    /**
     * The first start runs a full pull-to-refresh search; later starts replay only labels whose
     * cache holds at least one event. Setting started stops restoreQuery from changing the query.
     */
    @Override
    public void start() {
        this.started = true;
        if (firstLoad) {
            executeSearch(query, System.currentTimeMillis(), LoadMode.PULL_TO_REFRESH);
        } else {
            for (EventLabel label: labels) {
                if (getEventList(label).size() >= 1) {
                    loadLabel(label);
                }
            }
        }
        firstLoad = false;
    }

    /**
     * Bypasses the gate but skips a repeat of the same text, ignoring case, within 200 ms of the
     * last forced one. For example, "a" at 1000 then "A" at 1150 gives 1200 >= 1150 and is
     * skipped; at 1250 it runs.
     */
    public void forceSearch(String query) {
        long now = System.currentTimeMillis();
        if (lastForceTime + 200L >= now
                && this.query.equalsIgnoreCase(query)) {
            Log.d(TAG, "Skipping last force query because of timeOut");
            return;
        }
        setQuery(query);
        markQueryTime(now);
        executeSearch(query, now, LoadMode.DEFAULT);
    }

    /**
     * Receives one server page for request.label; the response's next link is saved before the
     * events are applied and shown.
     */
    private final class EventsFromServerSubscriber extends DefaultErrorSubscriber<MappedResponse<List<Event>>> {

        public final EventsLoader request;
        final long requestTime;
        final LoadMode purpose;

        EventsFromServerSubscriber(@NonNull EventsView2 view, @NonNull EventsLoader request,
                                   long requestTime, @NonNull LoadMode purpose) {
            super(view, "EventsFromServerSubscriber", dependencies.getExceptionProcessor());
            this.request = request;
            this.requestTime = requestTime;
            this.purpose = purpose;
        }

        @Override
        public void onNext(MappedResponse<List<Event>> response) {
            super.onNext(response);
            // The stale check runs before the view check, so an accepted response records its
            // timestamp even when nothing is displayed.
            if (! isLatestRequest(request.label, requestTime, purpose)) {
                Log.i("DefaultErrorSubscriber", "Skipping previous user input, because of newer request was displayed");
                return;
            }

            if (view == null) {
                Log.e("DefaultErrorSubscriber", "Can't load events from server; View == null");
                return;
            }

            savePagination(response.links.next, request.label);
            final List<Event> result = applyPurpose(view, purpose, response.mappedObject, request.label);
            view.showEvents(request.label, copyEvents(result));
        }


        @Override
        public void onCompleted() {
            super.onCompleted();
            // Removing it here stops cancelPending from unsubscribing a finished request.
            serverRequests.remove(request);
            if (view != null) {
                view.hideLoading(request.label);
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            serverRequests.remove(request);
            // Only the pull-to-refresh indicator is ended here; loading for the label is not
            // hidden.
            if (purpose == LoadMode.PULL_TO_REFRESH && view != null) {
                view.stopRefreshing();
            }
        }
    }

    /**
     * Receives a database result under the label given by the caller, which in status mode tags a
     * merged multi-label result.
     */
    private final class EventsFromDatabaseSubscriber extends DefaultErrorSubscriber<List<Event>> {

        public final UseCase request;
        final long requestTime;
        final LoadMode purpose;
        private final EventLabel label;

        EventsFromDatabaseSubscriber(@NonNull EventsView2 view, @NonNull UseCase request, EventLabel label,
                                     long requestTime, @NonNull LoadMode purpose) {
            super(view, "EventsFromDatabaseSubscriber", dependencies.getExceptionProcessor());
            this.request = request;
            this.requestTime = requestTime;
            this.label = label;
            this.purpose = purpose;
        }

        @Override
        public void onNext(List<Event> fetched) {
            super.onNext(fetched);
            // As in the server path, an older or equal timestamp for this label discards the
            // result.
            if (! isLatestRequest(label, requestTime, purpose)) {
                Log.e("DefaultErrorSubscriber", "Skipping previous user input, because of newer request was displayed");
                return;
            }
            if (view == null) {
                Log.e("DefaultErrorSubscriber", "Can't load events from server; View == null");
                return;
            }

            final List<Event> list = applyPurpose(view, purpose, fetched, label);
            view.showEvents(label, copyEvents(list));
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            databaseRequests.remove(request);
            if (view != null) {
                view.hideLoading(label);
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            databaseRequests.remove(request);
            if (purpose == LoadMode.PULL_TO_REFRESH && view != null) {
                view.stopRefreshing();
            }
        }
    }

}
