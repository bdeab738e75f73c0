/*
 * Shows the user a searchable, pageable list of clubs, marks each with the user's joined or admin
 * status, and lets the user join, leave or manage a club. User info from the sync presenter
 * (showUserInfo) fills the joined and admin club lists, asks for statistics on admin clubs, and
 * then starts or refreshes the search presenter. Search results come back through showClubs and
 * appendClubs, get their statuses stamped, and go into clubList, which the adapter shares. When
 * the user had no clubs at first load, a location is known and no query text is typed, the search
 * is limited to clubs within the preferred radius and a label is shown. EventBus events, received
 * between onStart and onStop, refresh pending-user counts and push-driven club statuses.
 */
package com.syvonex.player.ui.clubs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.api.TimeoutHelperImpl;
import app.events.SearchExpansionListener;
import app.events.SearchViewStateEvent;
import app.events3.ClubRepository;
import app.events3.EventStore;
import app.highlights.presenter.ClubLeaveView;
import app.highlights.presenter.ClubsPresenter;
import app.highlights.presenter.ClubsView;
import app.highlights.presenter.LeaveClubPresenter;
import app.model.EventModel2;
import app.setup.BaseFragment;
import app.setup.DownloadBaseActivity;
import app.ui.PagingScrollListener;
import app.user.management.ClubStatisticsPresenter;
import app.user.management.ClubStatisticsView;
import app.userprofile.MeView;
import app.userprofile.UserDataView;
import app.userprofile.UserInfoPresenter;
import app.userprofile.UserPresenter;
import app.util.Preferences;
import app.util.ValidationUtils;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.management.users.ClubStatisticInfo;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.gcm.ClubPushEvent;
import com.syvonex.player.presentation.LocationPresenter;
import com.syvonex.player.presentation.LocationProviderView;
import com.syvonex.player.ui.main.user_profile.UserClubsAdapter;
import com.syvonex.player.ui.management.users.club.ClubManagementActivity;
import com.syvonex.player.ui.management.users.club.PendingUsersListChangedEvent;
import com.syvonex.player.ui.search.SearchContract;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClubsListFragment extends BaseFragment
        implements ClubsView<String>, MeView, UserDataView, SearchExpansionListener,
        UserClubsAdapter.ClubActionListener, ClubLeaveView, ClubStatisticsView,
        LocationProviderView {

    public static final String TAG = ClubsListFragment.class.getSimpleName();

    @BindView(R.id.list)
    RecyclerView recyclerView;

    @BindView(R.id.suggested_clubs_label)
    TextView suggestedClubsLabel;

    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeRefreshLayout;

    private int selectedIndex;

    private Realm realm;

    private ClubRepository realmModel;
    private SearchContract searchHolder;
    private LeaveClubPresenter leavePresenter;
    private UserInfoPresenter syncPresenter;
    private ClubStatisticsPresenter clubActionPresenter;

    private PagingScrollListener scrollListener;
    private ClubsPresenter searchPresenter;
    private AlertDialog dialog;
    private ClubsRecyclerViewAdapter recyclerAdapter;
    private ClubsRecyclerViewAdapter.ClubJoinListener itemClickListener;
    private UserPresenter refreshPresenter;

    private List<Club> joinedClubs;
    private List<Club> adminClubs;
    private EventModel2 userModel;
    /**
     * Null until the first user info arrives and then set only once, so later user info never
     * changes whether nearby suggestions apply.
     */
    private Boolean hasJoinedClubs = null;
    /**
     * Set by pull-to-refresh so that the showUserInfo answering that sync calls pullToRefresh
     * instead of its normal start-or-refresh path.
     */
    private boolean refreshPending = false;
    private LocationPresenter locationPresenter;
    private Location lastLocation;
    /**
     * Nearest-clubs distance from preferences; a value of -1 or below turns nearby suggestions off
     * in shouldUseLocation, and the adapter limit gets radius * 1000, so 5 becomes 5000.
     */
    private int radius;

    /**
     * Created once in onCreate and handed to the adapter, so it outlives view recreation together
     * with the adapter.
     */
    private com.syvonex.player.ui.clubs.ClubList clubList;

    /**
     * Keeps radius and the adapter's distance limit in step with the nearest-clubs distance
     * preference. It is registered in onCreateView and unregistered in onDestroyView.
     */
    private Preferences.Listener preferenceListener = new Preferences.Listener() {
        @Override
        public void onPreferenceChanged(String changedKey) {
            if ("prefs_app_nearest_clubs_distance".equals(changedKey)) {
                radius = getCommonFactory().getPreferences().getNearestClubsDistance();
                if (recyclerAdapter != null) {
                    recyclerAdapter.setDistanceLimit(radius * 1000);
                }
            }
        }
    };

    /**
     * Also creates the search presenter with an empty third argument, so onCreate must call this
     * before anything uses searchPresenter.
     */
    private com.syvonex.player.ui.clubs.ClubList createClubList() {
        searchPresenter = new ClubsPresenter(this, getCommonFactory(), "");

        return new com.syvonex.player.ui.clubs.ClubList(new ArrayList<>());
    }

    public ClubsListFragment() {
    }

    /**
     * The index goes into the arguments and is read back in onCreate.
     */
    public static ClubsListFragment newInstance(int index) {
        ClubsListFragment fragment = new ClubsListFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    private void manageClub(Club club) {
        Log.d(TAG, "onManageClub: " + club);
        Context context = getContext();
        if (context != null) {
            // Uses the user id from the last showUserInfo call.
            startActivity(ClubManagementActivity.createIntent(context, club, userModel.getId()));
        } else {
            Log.e(TAG, " onManageClub failed; Context == null");
        }
    }

    /**
     * The label update runs before the search because shouldUseLocation sets or clears the
     * presenter's location for this query.
     */
    private void refreshSearchAndPresenter() {
        String title = null;
        if (searchHolder != null) {
            title = searchHolder.getSearchQuery();
        }
        updateSuggestedLabel(title);
        searchPresenter.search(title);
    }

    private void refreshSuggestedLabel() {
        String title = null;
        if (searchHolder != null) {
            title = searchHolder.getSearchQuery();
        }
        updateSuggestedLabel(title);
    }

    /**
     * A null hasJoinedClubs counts as no clubs, and shouldUseLocation changes the presenter's
     * location as a side effect, so this is more than a view update.
     */
    private void updateSuggestedLabel(String query) {
        Boolean userHasClubs = this.hasJoinedClubs;
        if (shouldUseLocation(userHasClubs != null ? userHasClubs : false, query,
                searchPresenter, lastLocation)) {
            suggestedClubsLabel.setVisibility(View.VISIBLE);
        } else {
            suggestedClubsLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void showClubs(List<Club> clubs) {
        applyClubStatuses(clubs);

        clubList.setClubs(clubs);

        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void showClubLeft(Club club) {
        ListIterator<Club> iterator = clubList.getClubs().listIterator();
        int index = 0;
        while (iterator.hasNext()) {
            Club next = iterator.next();
            if (next.getClubID().equals(club.getClubID())) {
                next.setStatus(club.getStatus());
                recyclerAdapter.notifyItemChanged(index);
            }

            index ++;
        }
        recyclerAdapter.removePendingClub(club);

        List<EventLabel> labels = new LinkedList<>();
        labels.add(EventLabel.UPCOMING);
        labels.add(EventLabel.DISCOVER_LIVE_GAMES);
        labels.add(EventLabel.MY_TEAM);
        labels.add(EventLabel.MORE_VIDEOS);
        labels.add(EventLabel.FAVORITE);
        labels.add(EventLabel.PLAYER_PERSONAL_HIGHLIGHTS_EVENTS);

        TimeoutHelperImpl.Companion.getInstance(getContext()).resetTimeouts(labels);
        EventStore eventStore = new EventStore(realm);
        eventStore.cleanupClubEvents(club.getClubID(), () -> {
            Log.d(TAG, "Realm updated events according to leaved club successfully");
        }, (throwable) -> {
            Log.e(TAG, "Realm couldn't update events according to leaved club", throwable);
        });
    }

    @Override
    public void showError(String error) {
        Log.d(TAG, "showError: " + error);
    }

    @Override
    public String provideFragmentTag() {
        return TAG;
    }

    @Override
    public void showUserData(EventModel2 userModel) {
        showUserInfo(userModel);
    }

    @Override
    public boolean onSearchViewStateChanged(SearchViewStateEvent event) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        updateSuggestedLabel(newText);
        searchPresenter.search(newText);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (locationPresenter != null) {
            locationPresenter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClubClicked(Club club) {
        manageClub(club);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        itemClickListener = (club, position) ->
                searchPresenter.joinClub(club, position, realmModel, userModel);
    }

    @Override
    public void hideLoadingMore(String purpose) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        scrollListener.resetLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without an "index" argument the field stays -1.
            selectedIndex = getArguments().getInt("index", -1);
        }

        clubList = createClubList();
    }

    /**
     * Collects the ids of the admin clubs from the last user info and starts the statistics
     * presenter on them; the counts come back through showStatistics.
     */
    public void submitClubIds() {
        List<String> clubIdList = new LinkedList<>();
        for (Club club : adminClubs) {
            clubIdList.add(club.getClubID());
        }
        clubActionPresenter.setQueries(clubIdList);

        clubActionPresenter.start();
    }

    @Override
    public void hideLoading(String purpose) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        scrollListener.resetLoading();
    }

    @Override
    public void showLoading(String purpose) {
    }

    @Override
    public void showLoadingMore(String purpose) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_search_clubs_list, container, false);
        Context context = getActivity();
        setUnbinder(ButterKnife.bind(this, rootView));

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof SearchContract) {
            searchHolder = (SearchContract) parentFragment;
            searchHolder.showResults(this);
        } else if (getActivity() instanceof SearchContract) {
            searchHolder = (SearchContract) getActivity();
            searchHolder.showResults(this);
        } else {
            Log.e(TAG, "SearchHolder not implemented in parent fragment/activity");
        }

        realm = ((DownloadBaseActivity) getActivity()).getRealm();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.event_list_divider));
        recyclerView.addItemDecoration(divider);
        // The adapter field outlives onDestroyView, so a recreated view reattaches the same
        // adapter and its club list, with a new search presenter for the one destroyed with the
        // earlier view.
        if (recyclerAdapter == null) {
            recyclerAdapter = new ClubsRecyclerViewAdapter(getContext(), getCommonFactory(), itemClickListener, clubList,this);
            recyclerView.setAdapter(recyclerAdapter);
        } else {
            recyclerView.setAdapter(recyclerAdapter);
            searchPresenter = new ClubsPresenter(this, getCommonFactory(), "");
        }

        // Pull-to-refresh syncs the user first and marks the refresh, so the search is redone once
        // the new user info arrives.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            syncPresenter.start();
            refreshPending = true;
        });

        // Each page request goes to loadMore; the new clubs arrive in appendClubs, and hideLoading
        // resets the listener.
        scrollListener = new PagingScrollListener() {
            @Override
            public void loadPage(int page) {
                searchPresenter.loadMore();
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        final Realm realm = ((DownloadBaseActivity) getActivity()).getRealm();
        realmModel = new ClubRepository(realm);

        // The radius is read before the listener is registered, so a change made before
        // registration is not missed.
        radius = getCommonFactory().getPreferences().getNearestClubsDistance();

        getCommonFactory().getPreferences().registerListener(preferenceListener);

        syncPresenter = new UserInfoPresenter(getCommonFactory(), this, this);
        leavePresenter = new LeaveClubPresenter(getCommonFactory(), realmModel, this);
        syncPresenter.start();

        refreshPresenter = new UserPresenter(this, realmModel);
        clubActionPresenter = new ClubStatisticsPresenter(this, getCommonFactory());

        locationPresenter = new LocationPresenter(this, this, getCommonFactory(), getLifecycle());
        locationPresenter.start();

        return rootView;
    }

    /**
     * The search, statistics, sync and location presenters and the preference listener end with
     * the view. The next onCreateView builds and registers them again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchPresenter.destroy();
        syncPresenter.destroy();
        locationPresenter.destroy();
        getCommonFactory().getPreferences().unregisterListener(preferenceListener);

        if (clubActionPresenter != null) {
            clubActionPresenter.destroy();
            clubActionPresenter = null;
        }
    }

    @Override
    public void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        getCommonFactory().getPreferences().unregisterListener(preferenceListener);
        if (searchHolder != null) {
            searchHolder.applyFilter(this);
            searchHolder = null;
        }
        if (locationPresenter != null) {
            locationPresenter.destroy();
        }
        syncPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // The join listener ends with the attachment; onAttach builds a new one.
        super.onDetach();
        itemClickListener = null;
    }

    @Override
    public void showLeaveError(Club club) {
        if (recyclerAdapter != null) {
            recyclerAdapter.notifyDataSetChanged();
            recyclerAdapter.removePendingClub(club);
        }
    }

    @Override
    public void showUserInfo(EventModel2 userModel) {
        this.userModel = userModel;
        joinedClubs = new LinkedList<>();
        User user = UserInfoMapper.fromModel(userModel);
        List<Club> clubsJoined = user.getClubs();
        if (clubsJoined != null) {
            joinedClubs.addAll(clubsJoined);
        }
        if (this.hasJoinedClubs == null) {
            synchronized (this) {
                if (this.hasJoinedClubs == null) {
                    this.hasJoinedClubs = !joinedClubs.isEmpty();
                }
            }
        }
        List<Club> adminJoinedClubs = user.getAdminClubs();
        this.adminClubs = new LinkedList<>();
        if (adminJoinedClubs != null) {
            this.adminClubs.addAll(adminJoinedClubs);
        }
        submitClubIds();
        refreshSuggestedLabel();

        if (refreshPending) {
            if (searchHolder != null) {
                searchPresenter.pullToRefresh(searchHolder.getSearchQuery());
                refreshPending = false;
            }
        } else if (!searchPresenter.isStarted()) {
            refreshSearchAndPresenter();
            searchPresenter.start();
        } else if (searchHolder != null) {
            searchPresenter.pullToRefresh(searchHolder.getSearchQuery());
        }
    }

    @Override
    public void showStatistics(ClubStatisticInfo clubStatisticInfo) {
        if (recyclerAdapter != null) {
            recyclerAdapter.updateNotificationCount(clubStatisticInfo);
        }
    }

    @Override
    public void showError() {
        refreshPresenter.start();
    }

    @Subscribe
    public void onUserChanged(PendingUsersListChangedEvent event) {

        Log.d(TAG, "onUserChanged: " + event);
        Context context = getContext();
        if (recyclerAdapter != null
                && context != null
                && recyclerAdapter.findClub(event.clubId) != null) {

            clubActionPresenter.searchSingle(event.clubId);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        refreshSuggestedLabel();
        if (query.trim().length() > 0) {
            searchPresenter.refresh(query);
        }
        else {
            searchPresenter.refresh(query);
        }
        return true;
    }

    @Override
    public void appendClubs(List<Club> clubs) {
        applyClubStatuses(clubs);

        clubList.addClubs(clubs);

        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Admin membership comes first and gives JOINED with the admin flag. Otherwise a club found in
     * the joined list takes that entry's status, and any other club keeps its own status. Matches
     * use Club.equals through contains and indexOf.
     */
    private void applyClubStatuses(List<Club> clubs) {
        for (Club club : clubs) {
            if (adminClubs != null && adminClubs.contains(club)) {
                club.setStatus(ClubStatus.JOINED);
                club.setAdmin(true);
            } else if (joinedClubs != null) {
                int index = joinedClubs.indexOf(club);
                if (index != -1) {
                    club.setStatus(joinedClubs.get(index).getStatus());
                }
            }
        }
    }

    // Nearby clubs are suggested only for users without clubs, with a known location and no query text.
    private boolean shouldUseLocation(boolean userHasClubs, String title, ClubsPresenter searchPresenter, Location location) {
        // For example, with no clubs, a known location, radius 10 and query "", the presenter gets
        // (location, 10) and the result is true. With query "fc" that hasVisibleText accepts, the
        // presenter gets (null, -1) and the result is false.
        if (userHasClubs
                || location == null
                || radius <= -1
                || ValidationUtils.hasVisibleText(title)) {
            searchPresenter.setLocation(null, -1);
            return false;
        } else {
            searchPresenter.setLocation(location, radius);
            return true;
        }
    }

    @Override
    public void showLocation(Location location) {
        if (recyclerAdapter != null) {
            recyclerAdapter.setUserLocation(location);
            recyclerAdapter.notifyDataSetChanged();
        }
        lastLocation = location;
        refreshSuggestedLabel();
        String title = searchHolder != null
                ? searchHolder.getSearchQuery()
                : null;
        searchPresenter.pullToRefresh(title);

        Log.d(TAG, " locationRetrieved accuracy = " + location.getAccuracy() +
                " time = " + new Date(location.getTime()) +
                " provider = " + location.getProvider() +
                " radius = " + getCommonFactory().getPreferences().getNearestClubsDistance());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (locationPresenter != null) {
            locationPresenter.handlePermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Subscribe
    public void userClubsChanged(ClubPushEvent e) {
        final List<Club> clubs = clubList.getClubs();
        final int i = clubs.indexOf(new Club(e.clubId, null, null, null));

        final ClubStatus clubStatus = e.clubStatus == ClubStatus.REJECTED ? ClubStatus.OTHER : e.clubStatus;

        if (i != -1 && clubs.get(i).getStatus() != clubStatus) {
            clubs.get(i).setStatus(clubStatus);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerAdapter.notifyItemChanged(i);
                }
            });
        }

        syncPresenter.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshSearchAndPresenter();
        EventBus.getDefault().register(this);
    }

    @Override
    public void clearClubs() {
    }

    @Override
    public void updateClubStatus(int position, Club club, ClubStatus status) {
        if (status != ClubStatus.PENDING && position < clubList.getSize()) {
            Log.d(TAG, "clubStatusChanged: " + status + ". update item...");
            clubList.getClubs().get(position).setStatus(status);
        }
        recyclerAdapter.notifyItemChanged(position);
        recyclerAdapter.removePendingClub(club);
        refreshPresenter.start();
    }

    @Override
    public void onLeaveClicked(Club club) {
        // The dialog is kept in a field so that onDestroy can dismiss it.
        dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setMessage(getString(R.string.are_you_sure_leave, club.getName()))
                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The club is marked pending before the leave request. showClubLeft and
                        // showLeaveError remove the mark.
                        recyclerAdapter.addPendingClub(club);
                        leavePresenter.leaveClub(club);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }
}
