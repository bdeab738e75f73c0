package app.user.management;

import android.os.Handler;
import android.util.Log;

import com.syvonex.player.core.presentation.model.management.users.UserToManage;
import com.syvonex.player.core.presentation.model.management.users.UsersManagementContainer;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import api.UsersApi;

import app.api.ApiHelper;
import app.error2.DefaultErrorSubscriber;
import app.event.gson.EventGsonProvider;
import app.player.control.Lifecycle;
import app.util.ValidationUtils;

import di.CommonFactory;

import requests.UserListRequest;

/**
 * Loads a club's users page by page for a UserListView, throttling searches and dropping stale
 * responses. search() runs at once if more than 200 ms have passed since the last request;
 * otherwise it posts a retry 100 ms later on a Handler. forceSearch() runs immediately unless the
 * same query, compared case-insensitively, was forced within 200 ms. Each request carries its
 * start time, and a subscriber shows results only if that time is newer than the last one shown.
 * loadNextPage() follows the latest next link, and start() and restart() cancel everything and
 * rerun the stored query.
 */
public class UserListPresenter implements Lifecycle {

    public static final String TAG = "h";

    private final String clubId;
    private final String sessionKey;
    private final int pageSize;
    private final CommonFactory componentFactory;
    private final ApiHelper connectionHandle;
    private UserListView view;
    /**
     * Copy-on-write, so cancelRequests iterates a snapshot while subscribers remove finished
     * requests.
     */
    private List<UserListRequest> requests = new CopyOnWriteArrayList<>();
    private long lastRequestTime = 0;
    private long lastForceTime = 0;
    /**
     * Read and written by subscriber callbacks, and changed only by isNewest.
     */
    private volatile long lastResponseTime = 0;
    /**
     * Set true when executeSearch4 starts a request and set false only by resetSearch. The delayed
     * retry skips its search while this is true.
     */
    private boolean loading = false;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the presenter, and delayed searches run on that thread.
     */
    private Handler handler = new Handler();
    private UserListRequest currentRequest;

    private String nextPageUrl;
    private String searchQuery;
    /**
     * The page URL of the last next-page response shown, used to drop a repeated page.
     */
    private String lastQuery;

    public UserListPresenter( String clubId_, UserListView v, int pageSize_, CommonFactory f) {

        if(v == null) {
            throw new IllegalArgumentException("View cannot be null in constructor");
        }

        this.view = v;
        this.componentFactory = f;
        connectionHandle = f.getApiHelper();
        // sessionKey holds the access token, which is passed to getRxServiceWithConverter.
        sessionKey = f.getTokenStore().getAccessToken();

        this.clubId = clubId_;

        this.pageSize = pageSize_;

        searchQuery = null;

    }

    /**
     * Returns true once more than 200 ms have passed since lastRequestTime. With lastRequestTime
     * 1000, a time of 1150 gives false and 1201 gives true.
     */
    private boolean isThrottled( long currentTime) {
        return lastRequestTime + 200L < currentTime;
    }

    private void setLastQuery(String query) {
        lastQuery = query;
    }

    private void markForced(long currentTime) {
        lastForceTime = currentTime;
        lastRequestTime = currentTime;
    }

    /**
     * Clearing loading here lets a delayed retry search again even while a request is still
     * running.
     */
    private void resetSearch(String query) {
        this.searchQuery = query;
        loading = false;
    }

    private void setLastRequestTime( long currentTime ) {
        lastRequestTime = currentTime;
    }

    private void setNextPageUrl(String nextUrl) {
        this.nextPageUrl = nextUrl;
    }

    private void clearPaging() {
        nextPageUrl = null;
        lastQuery = null;
    }

    /**
     * Clears paging, builds a fresh UsersApi and asks for the first page, sending a query without
     * visible text as null. The subscriber gets a null query, which marks the response as a first
     * page.
     */
    private void executeSearch4( String query, long currentTime )
    {
        if( this.view != null ) {
            clearPaging();
            String orderBy = "fullName,-clubStatus";

            final UsersApi userManagementService = this.componentFactory.getServiceFactory().getRxServiceWithConverter(this.connectionHandle, UsersApi.class, this.sessionKey, EventGsonProvider.INSTANCE.getGson());

            if (ValidationUtils.hasVisibleText(query)) {
                currentRequest = new UserListRequest( userManagementService, this.pageSize, null, this.clubId, query, orderBy );
            } else {
                currentRequest = new UserListRequest( userManagementService, this.pageSize, null, this.clubId, null, orderBy );
            }

            currentRequest.execute( new UserListSubscriber(this.view, currentRequest, currentTime, null ) );

            requests.add( currentRequest );

            this.view.showLoading( null );

            loading = true;
        }
        else
        {
            Log.e(TAG, " Can't executeSearch(); view == null" );
        }
    }

    /**
     * Drops any pending retry before posting a new one, so only one retry is pending, and the
     * runnable reads searchQuery when it fires. Trace: searches at 1000 and 1050 post a retry for
     * 1150; search still finds the window closed there and posts again, and the retry at 1250 runs
     * the search.
     */
    private void scheduleDelayedSearch() {

        if( !loading )// skip if executing already
        {
            //pending events. do schedule
            handler.removeCallbacksAndMessages( null );
            handler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    boolean searching = loading;
                    if( !searching )
                    {
                        search( searchQuery );
                    }
                }
            }, 100 );
        }
    }

    private void cancelRequests() {
        if(currentRequest != null) {
            currentRequest.unsubscribe();
        }
        for( Iterator<UserListRequest> it = requests.iterator(); it.hasNext(); )
        {
            UserListRequest request = it.next();
            request.unsubscribe();
        }
        requests.clear();
    }

    /**
     * Does nothing without a next link. With no view, it builds the request but neither tracks nor
     * runs it. The subscriber gets the page URL as its query, which marks the response as a next
     * page.
     */
    public void loadNextPage(){

        final UsersApi userManagementService = this.componentFactory.getServiceFactory().getRxServiceWithConverter(this.connectionHandle, UsersApi.class, this.sessionKey, EventGsonProvider.INSTANCE.getGson());

        if( nextPageUrl != null ) {

            currentRequest = new UserListRequest(userManagementService, clubId, nextPageUrl );
            final UserListView userManagementView = this.view;

            if( userManagementView != null ) {
                requests.add( currentRequest );

                currentRequest.execute( new UserListSubscriber(userManagementView, currentRequest, System.currentTimeMillis(), nextPageUrl ));

                userManagementView.showLoading( null );
            }
        }
    }

    /**
     * Same steps as start: cancel every request, stamp the request time, clear loading and rerun
     * the stored query as a first page.
     */
    public void restart()
    {
        cancelRequests();

        UserListView userManagementView = this.view;

        if( userManagementView != null )
        {
            long currentTime = System.currentTimeMillis();

            setLastRequestTime( currentTime );

            String searchQueryLocal = this.searchQuery;

            resetSearch( searchQuery );

            executeSearch4( searchQueryLocal, currentTime );

            userManagementView.showLoading( null );
        }
        else{
            Log.e(TAG, " Can't start presenter; userManagementView == null" );
        }
    }


    @Override
    public void destroy() {
        // Pending handler retries are not removed. When one fires, executeSearch4 sees the null
        // view and only logs.
        cancelRequests();
        this.view = null;
    }

    /**
     * Queries without visible text are ignored, so clearing the field keeps the previous query,
     * whereas search() and forceSearch() store any value.
     */
    public void setSearchQuery( String query )
    {
        if(ValidationUtils.hasVisibleText(query)) {
            searchQuery = query;
        }
    }

    @Override
    public void start() {
        cancelRequests();

        UserListView userManagementView = this.view;

        if( userManagementView != null )
        {
            long currentTime = System.currentTimeMillis();

            setLastRequestTime( currentTime );

            String searchQueryLocal = this.searchQuery;

            resetSearch( searchQuery );

            executeSearch4( searchQueryLocal, currentTime );

            userManagementView.showLoading( null );
        }
        else{
            Log.e(TAG, " Can't start presenter; userManagementView == null" );
        }
    }

    public void forceSearch( String query ) {

        long currentTime = System.currentTimeMillis();

        // The query check runs only within 200 ms of the previous force. For example, forcing
        // "ann" at 5000 and then "ANN" at 5150 is skipped, while at 5201 it runs. Running searches
        // are not cancelled; isNewest drops their older replies.
        if( (lastForceTime + 200L >= currentTime)
                && searchQuery.equalsIgnoreCase( query ) )
        {
            Log.d(TAG, "Skipping last force query because of timeOut" );
            return;
        }

        resetSearch( query );
        markForced( currentTime );

        executeSearch4( query, currentTime );
    }

    public void search(String query ) {

        long currentTime = System.currentTimeMillis();

        resetSearch( query );

        if( isThrottled( currentTime )) {
            setLastRequestTime( currentTime );

            executeSearch4( query, currentTime );
        }
        else
        {
            scheduleDelayedSearch();
        }

    }

    private class UserListSubscriber extends DefaultErrorSubscriber<UsersManagementContainer> {
        private final UserListView view;
        private final UserListRequest request;
        private final String query;
        final long requestTime;

        /**
         * A strictly newer time wins and is recorded. After a reply for a request made at 1300, a
         * reply for one made at 1000 is dropped, and so is a second reply stamped 1300.
         */
        private boolean isNewest( long time )
        {
            boolean result = lastResponseTime < time;

            if( result )
                {
                lastResponseTime = time;
                }

            return result;
        }

        UserListSubscriber(UserListView v, UserListRequest r, long requestTime_, String query_) {
            super( v, "DefaultErrorSubscriber", componentFactory.getExceptionProcessor() );

            this.view = v;
            this.query = query_;
            requestTime = requestTime_;
            this.request = r;
        }

        @Override
        public void onNext(UsersManagementContainer repos) {
            super.onNext(repos);

            //prevent processing outdated responses
            if( !isNewest( requestTime )) {
                Log.d("DefaultErrorSubscriber", " Skipping server response; Newer data already processed" );
                return;

            }

            UserListView userManagementView = view;
            if( userManagementView == null )
            {
                Log.d("DefaultErrorSubscriber", " Skipping server response; userManagementView == null" );
                return;
            }

            List<UserToManage> users = repos.getUserToManageList();
            if(users != null) {
                // A non-null query means a next-page response. A page whose URL matches the last
                // one shown returns early, skipping the loading and paging updates. This catches
                // the last page being fetched again, because nextPageUrl keeps its value when no
                // next link arrives.
                if( query != null ) {

                    String lastQuery_ = lastQuery;
                    if( query.equals( lastQuery_ ) ) {
                    return;
                }
                    setLastQuery( query );

                    userManagementView.showUsers( users, true );
                }
                else
                    {
                    // First pages pass false for isSearchMode, and next pages pass true.
                    userManagementView.showUsers( users, false );
                }
            }

            this.view.hideLoading( null );

            this.view.finishRefresh();

            if (repos.getPaginationLinks() != null && repos.getPaginationLinks().next != null) {
                setNextPageUrl(repos.getPaginationLinks().next);
            }

        }

        @Override
        public void onCompleted() {

            // Loading and refresh indicators are hidden again here and in onError, because onNext
            // can return early without hiding them.
            UserListView userManagementView = view;

            if( userManagementView != null )
                {
                userManagementView.hideLoading( null );
                userManagementView.finishRefresh();
                }

            requests.remove( request );
        }

        @Override
        public void onError( Throwable e ) {
            super.onError( e );

            UserListView userManagementView = view;

            if( userManagementView != null )
                {
                userManagementView.hideLoading( null );
                userManagementView.finishRefresh();
                }

            requests.remove( request );
        }
    }


}
