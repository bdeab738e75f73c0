/*
 * Loads paged club lists from the server for search, refresh, pull-to-refresh and load-more, and
 * also joins clubs and loads clubs by id, feeding each result to a ClubsView. Each list request is
 * a GetClubsUseCase kept in activeRequests and answered by ClubsPageSubscriber. That subscriber
 * drops replies whose request time is not newer than the last one shown, and it stores the
 * next-page link for loadMore. Repeated calls within 200 ms are skipped or deferred through a
 * Handler. Before start, search only queues a pending request, which start then runs. destroy
 * unsubscribes everything and nulls the view, so late callbacks are ignored.
 */
package app.highlights.presenter;

import android.location.Location;
import android.os.Handler;
import android.util.Log;

import analytics.EventBuilder;
import api.Api;
import app.api.ApiHelper;
import app.clubs.ClubIdLoader;
import app.clubs.GetClubsUseCase;
import app.error2.DefaultErrorSubscriber;
import app.error2.LoadMode;
import app.error2.UseCase;
import app.event.gson.EventGsonProvider;
import app.events3.ClubRepository;
import app.model.EventModel2;
import app.player.control.Lifecycle;
import app.util.ExceptionLogger;
import app.util.ValidationUtils;
import com.syvonex.player.core.api.model.clubs.JoinToClubEntity;
import com.syvonex.player.core.api.model.notifications.NotificationEntity;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.MappedResponse;

import di.CommonFactory;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import retrofit2.HttpException;

public class ClubsPresenter implements Lifecycle {

    private static final String TAG = "d";

    private ClubsView<Object> view;

    /**
     * Current search text; setQuery turns null into an empty string.
     */
    private String query;
    /**
     * Next-page link from the last accepted response; loadMore requests it only when it has
     * visible text.
     */
    private String nextPageLink;
    /**
     * URL of the last appended page; a load-more reply for the same URL is dropped, so a page is
     * not appended twice.
     */
    private String loadedLink;
    /**
     * Set when a list request is sent and cleared only by setQuery; while it is set,
     * scheduleRefresh posts nothing.
     */
    private boolean inFlight;
    /**
     * Time of the last search sent, used to skip a repeat of the same query within 200 ms.
     */
    private long lastQueryTime;
    /**
     * Time of the last list request; a refresh within 200 ms of it is deferred instead of sent.
     */
    private long lastRequestTime;
    /**
     * Request time of the newest response shown; replies with a time not greater than this are
     * treated as stale.
     */
    private long latestRequestId;

    private Api api;
    private String userId;
    private final ApiHelper session;

    /**
     * Search made before start; start runs it once and then clears it.
     */
    private GetClubsUseCase pendingRequest;
    /**
     * Only the latest by-id request is held, and destroy unsubscribes only this one.
     */
    private GetClubsUseCase idRequest;

    /**
     * Copy-on-write, so destroy iterates over a snapshot while subscriber callbacks may remove
     * entries.
     */
    private final List<GetClubsUseCase> activeRequests;
    /**
     * One entry per join still waiting for a reply; joinClub uses it to refuse a second join for
     * the same club id.
     */
    private final List<ClubIdLoader> joinRequests;

    private Location location;
    private CommonFactory component;
    /**
     * Search radius in km, -1 until setLocation is called.
     */
    private int distanceKm;
    private boolean started;
    /**
     * Runs deferred refreshes; destroy drops its pending callbacks.
     */
    private Handler handler;
    private ExceptionLogger exceptionLogger;

    public ClubsPresenter(ClubsView ClubsView, CommonFactory component) {
        this(ClubsView, component, "");
    }


    public ClubsPresenter(ClubsView ClubsView, CommonFactory component, String query) {

        this.activeRequests = new CopyOnWriteArrayList<>();
        this.joinRequests = new ArrayList<>();

        this.lastRequestTime = 0;

        this.nextPageLink = "";
        this.loadedLink = "";
        this.lastQueryTime = 0;

        this.handler = new Handler();
        this.distanceKm = -1;

        this.view = ClubsView;
        this.started = false;

        this.userId = component.getTokenStore().getAccessToken();
        this.session = component.getApiHelper();
        this.component = component;
        this.exceptionLogger = component.getExceptionLogger();
        this.api = component.getServiceFactory().getRxServiceWithConverter(session, Api.class, userId, EventGsonProvider.INSTANCE.getGson());
        setQuery(query);
    }

    /**
     * Posts a refresh 100 ms later and removes any refresh posted earlier, so a burst of throttled
     * calls ends in one request. Nothing is posted while a request is in flight, and the posted
     * task checks this again before it runs.
     */
    private void scheduleRefresh() {
        if (!inFlight) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!inFlight) {
                        // Uses the query current when the task runs, which is the one set by the
                        // latest throttled call.
                        refresh(query);
                    }
                }
            }, 100);
        }
    }

    private void setLoadedLink(String loadedLink) {
        this.loadedLink = loadedLink;
    }

    /**
     * Both timestamps are set together, so a search also defers a refresh that follows within 200
     * ms.
     */
    private void touchQueryTime() {
        this.lastQueryTime = System.currentTimeMillis();
        lastRequestTime = lastQueryTime;
    }

    private void setQuery(String query) {
        if (query != null)
            this.query = query;
        else
            this.query = "";
        this.inFlight = false;
    }

    private void markRequestTime() {
        this.lastRequestTime = System.currentTimeMillis();
    }


    private void setNextPageLink(String link) {
        this.nextPageLink = link;
    }

    private void clearLinks() {
        this.nextPageLink = null;
        this.loadedLink = null;
    }

    /**
     * The links are cleared before sending, so loadMore finds no next page until this request's
     * reply sets one.
     */
    private void executeRequest(GetClubsUseCase request) {
        markRequestTime();
        if (query != null && query.length() >= 0) {
            clearLinks();
            activeRequests.add(request);
            request.execute(new ClubsPageSubscriber(view, request));
            inFlight = true;
        }
    }

    public String getNextPageLink() {
        return nextPageLink;
    }

    public boolean isStarted() {
        return started;
    }


    /**
     * A second join for a club whose join is still waiting is ignored. The entry leaves
     * joinRequests on completion or error, and each join builds its own Api client.
     */
    public void joinClub(Club club, int position, ClubRepository store, EventModel2 notification) {
        for (ClubIdLoader loader : joinRequests) {
            if (loader.clubId.equals(club.getClubID())) {
                Log.e(TAG, " Waiting join response for this club; Skipping this request");
                return;
            }
        }

        Api api = component.getServiceFactory().getRxServiceWithConverter(session, Api.class, userId, EventGsonProvider.INSTANCE.getGson());
        ClubIdLoader joinRequest = new ClubIdLoader(club.getClubID(), api);
        joinRequests.add(joinRequest);
        joinRequest.execute(new JoinClubSubscriber(joinRequest, club, position, store, notification, view));
    }


    /**
     * Without a next-page link nothing is requested; the loading indicator is hidden and the list
     * is kept.
     */
    public void loadMore() {
        if (view != null) {
            if (ValidationUtils.hasVisibleText(getNextPageLink())) {
                // The request is tracked in activeRequests, so destroy can cancel it; its reply is
                // checked for staleness like any other list reply.
                GetClubsUseCase request = new GetClubsUseCase(api, LoadMode.LOAD_MORE, getNextPageLink());
                activeRequests.add(request);
                request.execute(new ClubsPageSubscriber(view, request));
                view.showLoadingMore(null);
            } else {
                view.hideLoadingMore(null);
            }
        }
    }


    /**
     * Unlike refresh, pull-to-refresh is never throttled and always sends a request while a view
     * is attached.
     */
    public void pullToRefresh(String query) {
        setQuery(query);

        if (view != null) {
            executeRequest(new GetClubsUseCase(api, query, location, distanceKm, 0, 10, LoadMode.PULL_TO_REFRESH));
        }
    }


    public void refresh(String query) {
        setQuery(query);

        if (view != null) {
            // Example: with the last request at t=900, a call at t=1000 is deferred (900+200 is
            // not below 1000), while a call at t=1101 is sent at once.
            if (lastRequestTime + 200 < System.currentTimeMillis()) {
                markRequestTime();
                executeRequest(new GetClubsUseCase(api, query, location, distanceKm, 0, 10, LoadMode.REFRESH));
            } else {
                scheduleRefresh();
            }
        }
    }


    /**
     * Affects only requests built after this call; a search queued before start keeps the location
     * and radius it was built with.
     */
    public void setLocation(Location location, int distanceKm) {
        this.location = location;
        this.distanceKm = distanceKm;
    }

    @Override
    public void destroy() {
        // Cancels every list request, including a queued pending search that was never run.
        for (UseCase useCase : activeRequests) {
            useCase.unsubscribe();
        }
        activeRequests.clear();

        Iterator<ClubIdLoader> iterator = joinRequests.iterator();
        while (iterator.hasNext()) {
            iterator.next().unsubscribe();
            iterator.remove();
        }
        handler.removeCallbacksAndMessages(null);


        if (idRequest != null) {
            idRequest.unsubscribe();
        }
        // With the view null, every callback that checks it becomes a no-op.
        view = null;
    }

    @Override
    public void start() {
        // The flag is set first, so searches made from now on are sent instead of queued.
        started = true;
        if (pendingRequest != null) {
            executeRequest(pendingRequest);
            pendingRequest = null;
        }
    }

    /**
     * By-id results go to ClubsByIdSubscriber, which applies no staleness check; a new call
     * replaces idRequest.
     */
    public void loadClubsById(List<String> ids, LoadMode purpose) {
        if (view != null) {
            idRequest = new GetClubsUseCase(api, ids, purpose);
            idRequest.execute(new ClubsByIdSubscriber(view, idRequest));
        } else {
            Log.e(TAG, "Can't get clubs by id; View == null");
        }
    }


    public void search(String query) {
        if (started) {
            // Sent if more than 200 ms have passed since the last search, or if the text differs
            // ignoring case. Example: "Chess" and then "chess" 100 ms later is skipped.
            if (lastQueryTime + 200 < System.currentTimeMillis() || !this.query.equalsIgnoreCase(query)) {
                setQuery(query);
                touchQueryTime();
                executeRequest(new GetClubsUseCase(api, query, location, distanceKm, 0, 10, LoadMode.PULL_TO_REFRESH));
            } else {
                Log.e(TAG, " Skipping request because of repeating same request ");
            }
        } else {
            // Before start only the newest search is kept; the older one is replaced both here and
            // in activeRequests.
            if (pendingRequest != null) {
                activeRequests.remove(pendingRequest);
            }

            // Queued in REFRESH mode, so its reply shows the list without clearing it first.
            pendingRequest = new GetClubsUseCase(api, query, location, distanceKm, 0, 10, LoadMode.REFRESH);
            activeRequests.add(pendingRequest);
        }
    }

    /**
     * Applies one page reply according to the request's LoadMode, and also removes the request
     * from activeRequests on completion or error.
     */
    private final class ClubsPageSubscriber extends DefaultErrorSubscriber<MappedResponse<List<Club>>> {

        private final GetClubsUseCase request;

        ClubsPageSubscriber(ClubsView ClubsView, GetClubsUseCase request) {
            super(ClubsView, "ClubsFromServerSubscriber", component.getExceptionProcessor());
            this.request = request;
        }

        /**
         * A response counts only if its request is newer than the last one shown. An equal time is
         * also treated as stale. A stale reply still hides the indicator its mode had started,
         * and leaves the shown list in place.
         */
        private boolean isLatestResponse() {
            // Example: replies to requests made at times 500 and 700 arrive in reverse order;
            // 700's is shown and sets the mark to 700, so 500's is then dropped.
            if (latestRequestId < request.getRequestTime()) {
                latestRequestId = request.getRequestTime();
                return true;
            } else {
                if (view != null) {
                    switch (request.getPurpose()) {
                        case PULL_TO_REFRESH:
                            view.hideLoadingMore(null);
                            break;
                        case LOAD_MORE:
                            view.hideLoadingMore(null);
                            break;
                    }
                }

                return false;
            }
        }

        @Override
        public void onNext(MappedResponse<List<Club>> response) {
            Log.d("DefaultErrorSubscriber", "onNext");

            if (view == null) {
                Log.e("DefaultErrorSubscriber", "View == null; Can't provide clubs ");
                return;
            }

            if (!isLatestResponse()) {
                Log.i("DefaultErrorSubscriber", "Skipping previous user input, because of newer request was displayed");
                return;
            }


            List<Club> clubs = response.mappedObject;
            LoadMode purpose = request.getPurpose();
            switch (purpose) {
                case REFRESH:
                    view.showClubs(clubs);
                    view.hideLoadingMore(null);
                    break;
                case LOAD_MORE:
                    // A repeat reply for an already-appended URL returns here, before the
                    // next-page link is touched.
                    if (!(request.getUrl() != null && request.getUrl().equals(loadedLink))) {
                        setLoadedLink(request.getUrl());
                        view.hideLoadingMore(null);
                        view.appendClubs(clubs);
                    } else {
                        return;
                    }
                    break;
                case PULL_TO_REFRESH:
                    view.clearClubs();
                    view.showClubs(clubs);
                    break;
                default:
                    Log.e("DefaultErrorSubscriber", " Unknown RequestPurpose; purpose.name = " + purpose.name());
                    break;
            }

            // Kept for the next loadMore after any reply that was shown.
            setNextPageLink(response.links.next);
        }


        @Override
        public void onCompleted() {
            activeRequests.remove(request);
            Log.d("DefaultErrorSubscriber", "onCompleted");
        }

        @Override
        public void onError(Throwable e) {
            // A failed pull-to-refresh empties the list, while a failed refresh leaves the shown
            // list in place.
            super.onError(e);
            if (view != null) {
                switch (request.getPurpose()) {
                    case PULL_TO_REFRESH:
                        view.clearClubs();
                        view.hideLoadingMore(null);
                        break;
                    case LOAD_MORE:
                        view.hideLoadingMore(null);
                        break;
                }
            }
            activeRequests.remove(request);
        }


    }


    /**
     * LOAD_BY_ID_DEFAULT appends the clubs, and LOAD_BY_ID_REFRESH replaces the list; any other
     * mode is only logged.
     */
    private final class ClubsByIdSubscriber extends DefaultErrorSubscriber<MappedResponse<List<Club>>> {

        private final GetClubsUseCase request;

        ClubsByIdSubscriber(ClubsView ClubsView, GetClubsUseCase request) {
            super(ClubsView, "ClubsFromServerByIdSubscriber", component.getExceptionProcessor());
            this.request = request;
        }

        @Override
        public void onNext(MappedResponse<List<Club>> response) {
            Log.d("DefaultErrorSubscriber", "onNext");


            if (view == null) {
                Log.e("DefaultErrorSubscriber", "Can't perform onNext(); ClubView == null;");
                return;
            }


            List<Club> clubs = response.mappedObject;

            LoadMode purpose = request.getPurpose();
            switch (purpose) {
                case LOAD_BY_ID_DEFAULT:
                    view.appendClubs(clubs);
                    break;
                case LOAD_BY_ID_REFRESH:
                    view.clearClubs();
                    view.showClubs(clubs);
                    break;
                default:
                    Log.e("DefaultErrorSubscriber", " Unknown RequestPurpose; purpose.name = " + purpose.name());
                    break;
            }
        }

        @Override
        public void onCompleted() {
            activeRequests.remove(request);
            Log.d("DefaultErrorSubscriber", "onCompleted");
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // Only a failed refresh by id clears the list; a failed append leaves it as it is.
            if (request.getPurpose() == LoadMode.LOAD_BY_ID_REFRESH) {
                if (view != null) {
                    view.clearClubs();
                }
            }
        }
    }

    /**
     * Reads the join reply and stores the club's new status through the ClubRepository, then
     * updates the row at the given position once the store write succeeds.
     */
    private class JoinClubSubscriber extends DefaultErrorSubscriber<JoinToClubEntity> {
        private final ClubIdLoader joinRequest;
        private final Club club;
        private final ClubRepository store;
        private final int position;
        private final EventModel2 notification;

        JoinClubSubscriber(ClubIdLoader joinRequest, Club club, int position, ClubRepository store, EventModel2 notification, ClubsView view) {
            super(view, "DefaultErrorSubscriber", component.getExceptionProcessor());
            this.joinRequest = joinRequest;
            this.club = club;
            this.position = position;
            this.store = store;
            this.notification = notification;
        }

        @Override
        public void onNext(JoinToClubEntity joinToClubEntity) {
            super.onNext(joinToClubEntity);

            NotificationEntity executive = null;
            int execNumber = 0;
            // The club is stored only when exactly one included item has type "notification"; with
            // none or several, nothing is stored or shown.
            List<NotificationEntity> included = joinToClubEntity.getIncluded();
            if (included != null) {
                for (NotificationEntity include : included) {
                    if (include.getType().equals("notification")) {
                        executive = include;
                        execNumber++;
                    }
                }
            }
            if (execNumber == 1) {
                NotificationEntity.AttributesEntity attributes = executive.getAttributes();
                if (attributes != null) {
                    NotificationEntity.AttributesEntity.ParamsEntity params = attributes.getParams();
                    if (params != null) {

                        Club updatedClub = new Club();
                        String status = params.getActionStatus();
                        final ClubStatus clubStatus;
                        // "approved" maps to JOINED; any other status string goes through
                        // ClubStatus.fromString.
                        if ("approved".equals(status)) {
                            clubStatus = ClubStatus.JOINED;
                        } else {
                            clubStatus = ClubStatus.fromString(status);
                        }

                        updatedClub.setStatus(clubStatus);
                        updatedClub.setClubID(params.getClubId());
                        // The description comes from the local club; the id, name and status come
                        // from the notification.
                        updatedClub.setDescription(club.getDescription());
                        updatedClub.setName(params.getClubName());

                        store.addClub(notification, updatedClub,
                                new Realm.Transaction.OnSuccess() {
                                    @Override
                                    public void onSuccess() {
                                        // The passed-in club is changed only after the store write
                                        // succeeds.
                                        club.setStatus(clubStatus);
                                        if (view != null)
                                            view.updateClubStatus(position, club, clubStatus);
                                    }
                                }, new Realm.Transaction.OnError() {
                                    @Override
                                    public void onError(Throwable error) {
                                        Log.e("DefaultErrorSubscriber", "Realm failed to add club", error);
                                    }
                                }
                        );
                    }
                }
            }
            // The join event is tracked only while a view is attached.
            if (view != null) {
                EventBuilder builder = new EventBuilder(exceptionLogger);
                JSONObject props = builder.withProperty("ClubName", club.getName()).build();
                component.getMixpanel().track("JoinClub", props);
            }
        }

        @Override
        public void onCompleted() {
            joinRequests.remove(joinRequest);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            joinRequests.remove(joinRequest);
            // An HTTP 409 means the join is stored as PENDING. Other HTTP codes reach only the
            // base handler, and non-HTTP errors mark the row OTHER without storing anything.
            if (e instanceof HttpException) {
                switch (((HttpException) e).code()) {
                    case 409:
                        Club pendingClub = this.club;
                        Club updatedClub = new Club();

                        updatedClub.setStatus(ClubStatus.PENDING);
                        updatedClub.setClubID(pendingClub.getClubID());
                        updatedClub.setDescription(pendingClub.getDescription());
                        updatedClub.setName(pendingClub.getName());

                        store.addClub(notification, updatedClub, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                if (view != null)
                                    view.updateClubStatus(position, club, ClubStatus.PENDING);
                            }
                        }, new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                Log.e("DefaultErrorSubscriber", "Realm failed to add club", error);
                            }
                        });
                        break;
                    default:
                        break;
                }
            } else {
                if (view != null)
                    view.updateClubStatus(position, club, ClubStatus.OTHER);
            }
        }
    }
}
