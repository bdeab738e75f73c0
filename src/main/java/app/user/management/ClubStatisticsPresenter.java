/*
 * Loads club statistics for a list of query strings and pushes each result to a
 * ClubStatisticsView. start() unsubscribes every tracked search and reruns the stored queries, and
 * setQueries() unsubscribes and replaces the queries without searching. search() and
 * searchSingle() add a search alongside any that are already running. Each request stays in a
 * synchronized list until its subscriber completes or fails. destroy() unsubscribes them all, then
 * nulls the list and the view; search and start treat the null list as a sign to refuse further
 * work.
 */
package app.user.management;

import android.util.Log;

import com.syvonex.player.core.presentation.model.management.users.ClubStatisticInfo;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import api.UsersApi;

import app.api.ApiHelper;
import app.error2.DefaultErrorSubscriber;
import app.event.gson.EventGsonProvider;
import app.player.control.Lifecycle;

import errorhandling.ExceptionProcessor;

import di.CommonFactory;

import requests.UserSearchRequest;

public class ClubStatisticsPresenter implements Lifecycle {

    public static final String TAG = "g";

    /**
     * The list is synchronized so that removals from subscriber callbacks and the iteration in
     * cancelRequests do not interleave. Iterating a synchronizedList needs the list's lock, which
     * cancelRequests takes.
     */
    private List<UserSearchRequest> requests = Collections.synchronizedList( new LinkedList<> ());

    /**
     * Only start() searches with these, and setQueries replaces them.
     */
    private List<String> queries =  new LinkedList<>();

    private ClubStatisticsView view;

    private final ExceptionProcessor scheduler;
    private final ApiHelper connection;
    private final String sessionKey;
    private final UsersApi userApi;
    private UserSearchRequest currentRequest;

    public ClubStatisticsPresenter( ClubStatisticsView v, CommonFactory f) {

        if(v == null) {
            throw new IllegalArgumentException("View cannot be null in constructor");
        }

        this.view = v;

        this.connection = f.getApiHelper();
        // sessionKey holds the access token, which is passed to getRxServiceWithConverter.
        this.sessionKey = f.getTokenStore().getAccessToken();
        this.scheduler = f.getExceptionProcessor();

        // Built once here from the access token and the event Gson, so a token that changes later
        // is not seen by this presenter.
        userApi = f.getServiceFactory().getRxServiceWithConverter(this.connection, UsersApi.class, this.sessionKey, EventGsonProvider.INSTANCE.getGson());
    }


    /**
     * Starts one request for the whole query list and tracks it. With no view it only logs, so no
     * search starts.
     */
    private void executeSearch3( List<String> queries )
    {
        if( this.view != null ) {
            currentRequest = new UserSearchRequest( this.userApi, queries );

            currentRequest.execute( new StatisticsSubscriber(this.view, currentRequest ));

            requests.add(currentRequest);
        }
        else{
            Log.e(TAG, " Can't executeSearch(); view == null" );
        }
    }

    /**
     * Unsubscribes the current request and every tracked one, then empties the list while holding
     * its lock.
     */
    private void cancelRequests() {
        if(currentRequest != null) {
            currentRequest.unsubscribe();
        }
        synchronized( requests ) {
            for( Iterator<UserSearchRequest> it = requests.iterator(); it.hasNext(); )
            {
                UserSearchRequest request = it.next();

                request.unsubscribe();
            }
            requests.clear();
        }
    }


    public void setQueries( List<String> list )
    {
        // Unsubscribes the searches for the old queries before the list changes. The new queries
        // run only on the next start().
        cancelRequests();

        this.queries.clear();
        this.queries.addAll( list );
    }

    @Override
    public void destroy() {
        cancelRequests();
        // A null list marks the presenter as destroyed, and search and start check it and return
        // early.
        this.requests = null;
        this.view = null;
    }

    public void searchSingle( String query )
    {
        List<String> list = Collections.singletonList( query );
        search( list );
    }

    /**
     * Unlike start, this does not cancel earlier searches, so several may run and report to the
     * view at once.
     */
    public void search( List<String> queries )
    {
        if( this.requests == null )
        {
            Log.e(TAG, "Presenter is already destroyed" );
            return;
        }

        executeSearch3( queries );
    }


    @Override
    public void start() {
        if( this.requests == null )
        {
            Log.e(TAG, "Presenter is already destroyed" );
            return;
        }

        cancelRequests();

        executeSearch3( this.queries );
    }


    /**
     * Keeps its own view and request, and removes the request from the presenter's list on
     * completion or failure.
     */
    private class StatisticsSubscriber extends DefaultErrorSubscriber<ClubStatisticInfo> {
        private final ClubStatisticsView view;
        private final UserSearchRequest request;

        StatisticsSubscriber(ClubStatisticsView v, UserSearchRequest request_) {
            super( v, "DefaultErrorSubscriber", scheduler );

            view = v;
            request = request_;
        }

        @Override
        public void onNext(ClubStatisticInfo resultInfo) {

            ClubStatisticsView userManagementView = view;

            if( userManagementView == null )
            {
                Log.d("DefaultErrorSubscriber", " Skipping server response; userManagementView == null" );
                return;
            }

            userManagementView.showStatistics( resultInfo );
        }

        @Override
        public void onCompleted() {
            requests.remove( request );
        }

        @Override
        public void onError( Throwable e ) {
            // The base class gets the error first, and then the request leaves the list, as it
            // does on completion.
            super.onError( e );
            requests.remove( request );
        }
    }
}
