/*
 * Loads the clubs a user belongs to and pushes them to a ClubListView, chaining paged requests
 * until no page link remains. For the ADMIN role, start() fetches admin clubs first. Each finished
 * page calls loadNextPage(), which follows nextPageLink through the admin pages and switches to
 * member pages once adminFetchDone is set. Both subscribers share the presenter's lists, links and
 * flags, reject stale responses through acceptResponse(), and remove their own request from
 * subscriptions when they end. finishLoading() marks the chain done and shows the empty state when
 * neither list holds a club.
 */
package app.userprofile;

import android.util.Log;

import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.MappedResponse;
import com.syvonex.player.core.presentation.model.UserRole;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.ApiHelper;
import app.error2.DefaultErrorSubscriber;
import app.error2.LoadMode;
import app.error2.UseCase;
import app.player.control.ErrorView;
import app.player.control.Lifecycle;
import app.util.ValidationUtils;
import api.UsersApi;
import app.event.gson.EventGsonProvider;
import auth.login.AdminClubsRequest;
import auth.login.MemberClubsRequest;
import di.CommonFactory;

public class UserClubsPresenter implements Lifecycle {

    public static final String logTag = "a";

    /**
     * Requests still in flight. Each subscriber removes its own request on completion or error,
     * and cancelSubscriptions() unsubscribes the rest. The copy-on-write list lets that loop
     * iterate over a snapshot.
     */
    private List<UseCase> subscriptions = new CopyOnWriteArrayList<>();
    /**
     * Member and admin clubs are kept apart so that mergeClubs() can put admin clubs first,
     * whatever order the pages arrive in.
     */
    private List<Club> memberClubs = new LinkedList<>();
    private List<Club> adminClubs = new LinkedList<>();
    /**
     * Link to the next page, taken from the last accepted response. A null or blank value means
     * the current phase has no more pages.
     */
    private String nextPageLink;
    /**
     * Link of the last page appended in LOAD_MORE mode. It is used to drop a duplicate response
     * and to refuse to request the same page twice. resetState() sets it to null.
     */
    private String lastLoadedLink = "";
    private final ApiHelper scope;
    private ClubListView view;
    private CommonFactory appComponent;

    private final UserRole userRole;
    /**
     * True once admin paging is over, or from the start for non-ADMIN roles. From then on,
     * next-page links are read as member-club pages.
     */
    private boolean adminFetchDone = false;
    /**
     * Set by finishLoading(). Once it is true, loadNextPage() only finishes and never sends a
     * request.
     */
    private boolean allPagesLoaded = false;
    private String accountId;

    /**
     * Creation time of the subscriber whose response was last accepted; it stays null until the
     * first acceptance.
     */
    private Long lastRequestTime = null;

    public UserClubsPresenter(ClubListView view, CommonFactory appComponent, UserRole userRole) {
        this.scope = appComponent.getApiHelper();
        this.accountId = appComponent.getTokenStore().getAccessToken();
        this.view = view;
        this.appComponent = appComponent;
        this.userRole = userRole;
    }

    // Accepts only responses to requests newer than the last accepted one
    private boolean acceptResponse(long requestTime, LoadMode loadType) {
        // Example: after a response stamped 1000 is accepted, one stamped 900 or 1000 is rejected,
        // while one stamped 1200 is accepted and becomes the new mark.
        if (lastRequestTime == null || lastRequestTime < requestTime) {
            lastRequestTime = requestTime;
            return true;
        } else {
            // A rejected pull-to-refresh response hides the refresh spinner here; other modes
            // leave their indicators to onCompleted and onError.
            if (loadType == LoadMode.PULL_TO_REFRESH && this.view != null) {
                this.view.hideRefreshing();
            }
            return false;
        }
    }

    /**
     * Chooses the next request from the link and the flags. With no link, it starts the first
     * member page (15 items from offset 0) unless member clubs are already loaded or paging has
     * finished. With a link, it fetches the next admin or member page in LOAD_MORE mode.
     * Subscribers call it after each page, so the pages load one after another.
     */
    private void loadNextPage() {
        UsersApi usersApi = appComponent.getServiceFactory().getRxServiceWithConverter(scope, UsersApi.class, accountId, EventGsonProvider.INSTANCE.getGson());

        if (!ValidationUtils.hasVisibleText(getNextPageLink())) { // don't have nextPageLink

            // No link left means the admin phase, if there was one, is over.
            adminFetchDone = true;

            if (!allPagesLoaded && memberClubs.isEmpty()) {
                MemberClubsRequest memberClubsRequest
                        = new MemberClubsRequest(usersApi, 15, 0);
                memberClubsRequest.execute(new MemberClubsSubscriber(view, memberClubsRequest, LoadMode.DEFAULT));

                subscriptions.add(memberClubsRequest);
            } else {
                // Member clubs are already present or paging has finished, so the chain stops
                // here.
                adminFetchDone = true;
                setNextPageLink(null);
                finishLoading();
            }

        } else { // have nextPageLink

            // Refuses to request a page that was already appended. lastLoadedLink is null right
            // after resetState(), so the first link always passes.
            if (lastLoadedLink != null && getNextPageLink().equals(lastLoadedLink)) {
                Log.e(logTag, "Can't load more right now; nextPageLink = " + getNextPageLink());
                return;
            }

            if (!adminFetchDone) {
                AdminClubsRequest req = new AdminClubsRequest(usersApi, getNextPageLink());
                req.execute(new AdminClubsSubscriber(view, req, LoadMode.LOAD_MORE));
                subscriptions.add(req);

            } else if (!allPagesLoaded){
                MemberClubsRequest req = new MemberClubsRequest(usersApi, getNextPageLink());
                req.execute(new MemberClubsSubscriber(view, req, LoadMode.LOAD_MORE));
                subscriptions.add(req);

            } else {
                // Both phases are done: the link is cleared and loading finishes.
                adminFetchDone = true;
                setNextPageLink(null);
                finishLoading();
            }
        }
    }

    /**
     * Builds a new list with admin clubs ahead of member clubs, so callers never receive the
     * presenter's own lists.
     */
    private List<Club> mergeClubs() {
        List<Club> result = new LinkedList<>();
        result.addAll(adminClubs);
        result.addAll(memberClubs);

        return result;
    }

    private void setLastLoadedLink(String lastLoadedLink) {
        this.lastLoadedLink = lastLoadedLink;
    }

    private void finishLoading() {

        this.allPagesLoaded = true;

        if (mergeClubs().size() == 0) {
            view.showEmptyState();
        }
    }

    /**
     * Unsubscribes every tracked request and empties the list; used on destroy and by resetState()
     * on each start.
     */
    private void cancelSubscriptions() {
        for(UseCase subscription: this.subscriptions) {
            subscription.unsubscribe();
        }
        this.subscriptions.clear();
    }

    // *****************************************************
    // Lifecycle

    @Override
    public void destroy() {
        cancelSubscriptions();
    }

    @Override
    public void start() {

        // Clears the lists, links and flags and cancels running requests, so a repeated start()
        // begins a fresh load.
        resetState();
        UsersApi usersApi = appComponent.getServiceFactory().getRxServiceWithConverter(scope, UsersApi.class, accountId, EventGsonProvider.INSTANCE.getGson());

        // Admins start with the first admin page, 15 items from offset 0. Other roles go straight
        // to member clubs, with adminFetchDone set so that later links are read as member pages.
        if (userRole.equals(UserRole.ADMIN)) {

            AdminClubsRequest adminClubsSubscription = new AdminClubsRequest(usersApi, 15, 0);
            adminClubsSubscription.execute(new AdminClubsSubscriber(view, adminClubsSubscription, LoadMode.DEFAULT));
            subscriptions.add(adminClubsSubscription);

        } else {
            adminFetchDone = true;

            MemberClubsRequest memberClubsRequest = new MemberClubsRequest(usersApi, 15, 0);
            memberClubsRequest.execute(new MemberClubsSubscriber(view, memberClubsRequest, LoadMode.DEFAULT));
            subscriptions.add(memberClubsRequest);
        }

    }

    // **********************************************************************
    // Support

    public List<Club> getClubs() {
        // Returns a fresh merged list on each call, with admin clubs first.
        return mergeClubs();
    }

    public String getNextPageLink() {
        return nextPageLink;
    }

    private void resetState() {
        setNextPageLink(null);
        setLastLoadedLink(null);

        this.adminFetchDone = false;
        this.allPagesLoaded = false;

        this.adminClubs.clear();
        this.memberClubs.clear();

        // Non-admin roles have no admin phase, so that phase is marked done at once.
        if (!userRole.equals(UserRole.ADMIN)) {
            adminFetchDone = true;
        }

        cancelSubscriptions();
    }

    /**
     * DEFAULT loads have no indicator to hide, so that mode matches no case and changes nothing.
     */
    private void hideLoadingIndicator(LoadMode loadType) {
        switch (loadType) {
            case PULL_TO_REFRESH:
                view.hideRefreshing();
                break;
            case LOAD_MORE:
                view.hideLoadMore();
                break;
        }
    }

    private void setNextPageLink(String nextPageLink) {
        this.nextPageLink = nextPageLink;
    }

    /**
     * Handles one admin-club page. The time stamp is taken when the subscriber is built, just
     * before execute(), and acceptResponse() compares it with other requests.
     */
    private class AdminClubsSubscriber extends DefaultErrorSubscriber<MappedResponse<List<Club>>> {
        private final AdminClubsRequest request;
        private final long requestTime;
        private final LoadMode loadType;

        AdminClubsSubscriber(ErrorView view, AdminClubsRequest request, LoadMode loadType) {
            super(view, "GetUserClubSubscriber", appComponent.getExceptionProcessor());
            this.requestTime = System.currentTimeMillis();
            this.loadType = loadType;
            this.request = request;
        }

        @Override
        public void onNext(MappedResponse<List<Club>> listMappedResponse) {
            super.onNext(listMappedResponse);
            if (acceptResponse(requestTime, loadType)) {
                // A LOAD_MORE page that has a link is appended to the view. Any other response is
                // added to the list, and the whole merged list is shown again.
                if (request.pageLink != null && loadType == LoadMode.LOAD_MORE) {
                    // The same page arriving twice is ignored, so its clubs are not duplicated.
                    if (request.pageLink.equals(lastLoadedLink)) {
                        return;
                    }
                    setLastLoadedLink(request.pageLink);
                    setNextPageLink(listMappedResponse.links.next);
                    view.appendClubs(listMappedResponse.mappedObject);
                    adminClubs.addAll(listMappedResponse.mappedObject);
                } else {
                    adminClubs.addAll(listMappedResponse.mappedObject);
                    setNextPageLink(listMappedResponse.links.next);
                    view.showClubs(mergeClubs());
                }

            }
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            subscriptions.remove(request);
            hideLoadingIndicator(loadType);
            // Each finished admin page triggers the next request, which either continues admin
            // paging or switches to member clubs.
            loadNextPage();
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            subscriptions.remove(request);
            hideLoadingIndicator(loadType);
            // On failure, admin paging is abandoned and the link is cleared, so loadNextPage()
            // moves to the first member page when none is loaded yet.
            adminFetchDone = true;
            setNextPageLink(null);
            loadNextPage();
        }
    }

    /**
     * Works the same way as the admin subscriber but fills memberClubs, and its completion decides
     * whether paging ends.
     */
    private class MemberClubsSubscriber extends DefaultErrorSubscriber<MappedResponse<List<Club>>> {
        private final MemberClubsRequest request;
        private final long requestTime;
        private final LoadMode loadType;

        MemberClubsSubscriber(ErrorView view, MemberClubsRequest request, LoadMode loadType) {
            super(view, "GetUserClubSubscriber", appComponent.getExceptionProcessor());
            this.requestTime = System.currentTimeMillis();
            this.loadType = loadType;
            this.request = request;
        }

        @Override
        public void onNext(MappedResponse<List<Club>> listMappedResponse) {
            super.onNext(listMappedResponse);
            if (acceptResponse(requestTime, loadType)) {
                if (request.pageLink != null && loadType == LoadMode.LOAD_MORE) {
                    if (request.pageLink.equals(lastLoadedLink)) {
                        return;
                    }
                    setLastLoadedLink(request.pageLink);
                    setNextPageLink(listMappedResponse.links.next);
                    view.appendClubs(listMappedResponse.mappedObject);
                    memberClubs.addAll(listMappedResponse.mappedObject);
                } else {
                    memberClubs.addAll(listMappedResponse.mappedObject);
                    setNextPageLink(listMappedResponse.links.next);
                    view.showClubs(mergeClubs());
                }

            }
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            subscriptions.remove(request);
            hideLoadingIndicator(loadType);
            // With no further link, paging ends; otherwise the next member page is requested.
            if (!ValidationUtils.hasVisibleText(getNextPageLink())) {
                finishLoading();
            } else {
                loadNextPage();
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            subscriptions.remove(request);
            // Tells the error view explicitly and finishes paging first, so the loadNextPage()
            // that follows finds allPagesLoaded already set.
            final ErrorView errorView = getErrorView();
            if (errorView != null) {
                errorView.onErrorReceived();
            }
            hideLoadingIndicator(loadType);
            finishLoading();
            loadNextPage();
        }
    }

}
