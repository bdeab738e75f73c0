/*
 * Shows a user's clubs in three groups (clubs they administer, joined clubs and pending requests)
 * in one RecyclerView with pull-to-refresh. onCreateView builds the adapter over the fragment's
 * three lists, then attaches a UserInfoPresenter and a UserClubsPresenter after short delays. The
 * user-info result arms three one-shot flags, and the first non-empty delivery of each group sends
 * a by-id club load whose callback copies fresh logo URLs onto the adapter's items. Admin clubs
 * also feed ClubStatisticsPresenter for pending counts. EventBus events refresh statistics or move
 * a club between lists, and leaving goes through a confirmation dialog and LeaveClubPresenter.
 */
package com.syvonex.player.ui.management.users;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.R;
import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.management.users.ClubStatisticInfo;
import com.syvonex.player.gcm.ClubPushEvent;
import com.syvonex.player.ui.main.user_profile.UserClubsAdapter;
import com.syvonex.player.ui.management.users.club.PendingUsersListChangedEvent;
import com.syvonex.player.view.PredictableLinearLayoutManager;

import app.api.TimeoutHelperImpl;
import app.error2.LoadMode;
import app.events3.ClubRepository;
import app.events3.EventStore;
import app.highlights.presenter.ClubInfoPresenter;
import app.highlights.presenter.ClubInfoView;
import app.highlights.presenter.ClubLeaveView;
import app.highlights.presenter.ClubTarget;
import app.highlights.presenter.ClubsPresenter;
import app.highlights.presenter.ClubsView;
import app.highlights.presenter.LeaveClubPresenter;
import app.highlights.presenter.UserClubsPresenter;
import app.highlights.presenter.UserClubsView;
import app.model.EventModel2;
import app.player.control.ErrorView;
import app.setup.ClubSelectionListener;
import app.setup.DownloadBaseActivity;
import app.setup.PageChangeRegistry;
import app.setup.PresenterFragment;
import app.setup.ToolbarProvider;
import app.setup.ToolbarRefresher;
import app.setup.ToolbarScrollController;
import app.user.management.ClubStatisticsPresenter;
import app.user.management.ClubStatisticsView;
import app.userprofile.MeView;
import app.userprofile.UserDataView;
import app.userprofile.UserInfoPresenter;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements many view callbacks so presenters report straight to the fragment; callbacks check
 * adapter or the bound views for null because presenter results can arrive after onDestroyView has
 * cleared them.
 */
public class ClubsFragment extends PresenterFragment implements ToolbarRefresher, ErrorView, ClubLeaveView, MeView, ClubInfoView<ClubTarget>,
        UserDataView, UserClubsAdapter.ClubActionListener, UserClubsView, ClubStatisticsView {

    public static final String TAG = ClubsFragment.class.getSimpleName();

    @BindView(R.id.user_clubs) RecyclerView userClubs;
    @BindView(R.id.swipe_container) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_text_view) TextView emptyView;

    /**
     * These accessors read the field when called, so Runnables and listeners see the current
     * value; after onDestroyView the adapter, refresh helper and leave presenter are null.
     */
    static UserClubsAdapter getAdapter(ClubsFragment fragment) {
        return fragment.adapter;
    }

    static UserClubsPresenter getStatisticsLoader(ClubsFragment fragment) {
        return fragment.statisticsLoader;
    }

    static LeaveClubPresenter getLeaveClubPresenter(ClubsFragment fragment) {
        return fragment.leaveClubPresenter;
    }

    static UserInfoPresenter getRefreshHelper(ClubsFragment fragment) {
        return fragment.refreshHelper;
    }

    /**
     * Index of the last admin club, clamped so an empty list gives 0: three admin clubs give 2,
     * none give 0; the logo refresh methods use it as a range start or offset.
     */
    private int getLastMainIndex() {
        return mainClubs.size() == 0 ? 0 : mainClubs.size() - 1;
    }

    private UserClubsPresenter statisticsLoader;
    private UserInfoPresenter refreshHelper;
    private LeaveClubPresenter leaveClubPresenter;
    private ClubInfoPresenter membershipPresenter;
    private ClubRepository eventsRepository;
    private UserClubsAdapter adapter;
    /**
     * These lists are the instances handed to the adapter in onCreateView; the showJoinedClubs,
     * showPendingClubs and showAdminClubs callbacks replace the field with the delivered list and
     * pass that same list to the adapter.
     */
    private List<Club> joinedClubs = new ArrayList<Club>();
    private List<Club> mainClubs = new ArrayList<Club>();
    private List<Club> pendingClubs = new ArrayList<>();
    /**
     * One-shot flags armed by showUserInfo; each is cleared only after its group arrives non-empty
     * and a by-id logo load is sent, so an empty delivery leaves the flag armed for the next one.
     */
    private boolean mainClubsLoadPending = false;
    private boolean joinedClubsLoadPending = false;
    private boolean pendingClubsLoadPending = false;
    private User user;
    private AlertDialog alertDialog;
    private Realm realm;
    private ToolbarScrollController paginator;
    private ToolbarProvider interactionListener;
    private ClubSelectionListener clubManagementListener;
    private ClubStatisticsPresenter clubStatisticsHelper;

    private PageChangeRegistry pagerListener;
    /**
     * Position of this page in the parent pager, read from the "index" argument; refreshToolbar
     * asks the PageChangeRegistry whether this position can be selected.
     */
    private int pageIndex;

    /**
     * Stores the pager index under "index", which onCreateView reads back; without arguments
     * pageIndex stays 0.
     */
    public static ClubsFragment newInstance(int index) {
        ClubsFragment fragment = new ClubsFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles a pushed status change for one of the user's clubs. The club is found with indexOf
     * on a probe Club carrying only the id, so the match rests on Club.equals; nothing happens
     * before showUser sets the user or when the id is not in the user's clubs. JOINED marks it
     * joined and moves it from pending to joined, REJECTED drops it from both lists, and any other
     * status is logged and ignored.
     */
    private void updateClubStatus(String clubId, ClubStatus status) {
        if (user == null) {
            return;
        }
        final int indexOf = user.getClubs().indexOf(new Club(clubId, null, null, null));
        if (indexOf == -1) {
            return;
        }
        Club club = user.getClubs().get(indexOf);
        if (status == ClubStatus.JOINED) {
            club.setStatus(ClubStatus.JOINED);
            joinedClubs.add(club);
            pendingClubs.remove(club);
        } else if (status == ClubStatus.REJECTED) {
            joinedClubs.remove(club);
            pendingClubs.remove(club);
        } else {
            Log.e(TAG, "Unknown ClubStatus; status = " + status.toString());
            return;
        }
        // The caller may run off the main thread, so the redraw is posted to the UI thread and
        // reads the adapter when it runs, since the view may be gone by then.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getAdapter(ClubsFragment.this) != null) {
                    getAdapter(ClubsFragment.this).notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Posts refreshToolbar to the list's message queue so it runs after the layout that the
     * preceding notify call triggers; nothing is posted once the views are unbound.
     */
    private void scheduleAdapterRefresh() {
        if (userClubs != null) {
            userClubs.post(new Runnable() {
                @Override
                public void run() {
                    refreshToolbar();
                }
            });
        }
    }

    @Override
    public void showClubLeft(Club club) {
        // The removal animation is sent only when the club is both in the adapter and in
        // joinedClubs; removeClub runs either way, taking back the addClub made when the leave was
        // confirmed.
        if (adapter != null) {
            int index = adapter.indexOfClub(club.getClubID());
            if (index >= 0) {
                if (joinedClubs.remove(club)) {
                    adapter.notifyItemRemoved(index);
                }
            }
            adapter.removeClub(club);
        }
        // Resets the timeouts of these six event feeds, which can contain the left club's events.
        List<EventLabel> viewsToClean = new LinkedList<>();
        viewsToClean.add(EventLabel.UPCOMING);
        viewsToClean.add(EventLabel.DISCOVER_LIVE_GAMES);
        viewsToClean.add(EventLabel.MY_TEAM);
        viewsToClean.add(EventLabel.MORE_VIDEOS);
        viewsToClean.add(EventLabel.FAVORITE);
        viewsToClean.add(EventLabel.PLAYER_PERSONAL_HIGHLIGHTS_EVENTS);
        TimeoutHelperImpl.Companion.getInstance(getContext()).resetTimeouts(viewsToClean);
        // Deletes the left club's events from Realm in a transaction whose outcome is only logged;
        // the UI does not wait for it.
        EventStore eventStore = new EventStore(realm);
        eventStore.cleanupClubEvents(club.getClubID(), new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Realm updated events according to leaved club successfully");
            }
        }, new Realm.Transaction.OnError() {
            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "Realm couldn't update events according to leaved club", e);
            }
        });
    }

    @Override
    public void showError(String message) {
        // Stops the spinner started in onCreateView, checking for null because the view may
        // already be unbound, and shows the message as a toast.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        getCommonFactory().getToastFacade().showText(message, 1, 0);
    }

    @Override
    public String provideFragmentTag() {
        return TAG;
    }

    @Override
    public void showUserData(EventModel2 entity) {

    }

    /**
     * Adapts ClubsView for the per-load ClubsPresenter instances: errors and hideLoading go to the
     * fragment, the other callbacks do nothing, and each subclass supplies appendClubs to handle
     * the loaded clubs.
     */
    abstract class ClubsCallbackBase implements ClubsView<Object> {

        @Override
        public void showClubs(List<Club> clubs) {

        }

        @Override
        public void showError(String message) {
            ClubsFragment.this.showError(message);
        }

        @Override
        public void hideLoading(Object purpose) {
            ClubsFragment.this.hideLoading();
        }

        @Override
        public void updateClubStatus(int position, Club club, ClubStatus status) {

        }

        @Override
        public void showLoading(Object purpose) {

        }

        @Override
        public void showLoadingMore(Object purpose) {

        }

        @Override
        public void hideLoadingMore(Object purpose) {

        }

        @Override
        public void clearClubs() {

        }
    }

    private class RefreshLogosTopOnlyCallback extends ClubsCallbackBase {
        @Override
        public void appendClubs(List<Club> backendClubs) {
            refreshLogos(backendClubs, true);
        }
    }

    /**
     * Copies each loaded club's logo URL onto the matching adapter item, skipping ids the adapter
     * lacks, then redraws backendClubs.size() items. With top true the range starts at 0;
     * otherwise it starts at getLastMainIndex(), so with four admin clubs and two loaded clubs
     * items 3 and 4 are redrawn.
     */
    void refreshLogos(List<Club> backendClubs, boolean top) {

        if (adapter != null) {
            if (top) {
                for (Club wClub : backendClubs) {
                    int index = adapter.indexOfClub(wClub.getClubID());
                    if (index < 0) {
                        continue;
                    }
                    Club club = adapter.getClubAt(index);
                    club.setLogoUrl(wClub.getLogoUrl());
                }
                adapter.notifyItemRangeChanged(0, backendClubs.size());
            } else {
                for (Club wClub : backendClubs) {
                    int index = adapter.indexOfClub(wClub.getClubID());
                    if (index < 0) {
                        continue;
                    }
                    Club club = adapter.getClubAt(index);
                    club.setLogoUrl(wClub.getLogoUrl());
                }
                adapter.notifyItemRangeChanged(getLastMainIndex(), backendClubs.size());
            }
        }
    }

    private class RefreshLogosTopCallback extends ClubsCallbackBase {
        @Override
        public void appendClubs(List<Club> backendClubs) {
            refreshLogos(backendClubs, true);
        }
    }

    private class RefreshJoinedLogosCallback extends ClubsCallbackBase {
        @Override
        public void appendClubs(List<Club> backendClubs) {
            refreshJoinedLogos(backendClubs);
        }
    }

    /**
     * Copies logo URLs as refreshLogos does, then redraws from a computed start to the end of the
     * list.
     */
    void refreshJoinedLogos(List<Club> backendClubs) {

        if (adapter != null) {
            for (Club wClub : backendClubs) {
                int index = adapter.indexOfClub(wClub.getClubID());
                // Skips clubs the adapter does not hold (-1).
                if (index >= 0) {
                    Club club = adapter.getClubAt(index);
                    club.setLogoUrl(wClub.getLogoUrl());
                }
            }
            // The start becomes joinedClubs.size() unless the joined count plus getLastMainIndex()
            // is zero. Two joined and three admin clubs give 2 + 2 = 4, so items from 2 onward are
            // redrawn; no joined clubs and at most one admin club give 0, so the whole list is
            // redrawn.
            int start = 0;
            if ((joinedClubs.size()+getLastMainIndex()) != (start = 0)) {
                start = joinedClubs.size();
            }
            adapter.notifyItemRangeChanged(start, adapter.getItemCount() - start);
        }
    }

    /**
     * Applies one club's logo from a ClubEntity; the item changes only when the adapter holds that
     * id, INVALID_POSITION being -1.
     */
    @Override
    public void showClubInfoForPurpose(ClubEntity club, ClubTarget purpose) {
        if (club != null && adapter != null) {
            String clubId = club.getId();
            int index = adapter.indexOfClub(clubId);
            if (index != AdapterView.INVALID_POSITION) {
                Club targetClub = adapter.getClubAt(index);
                targetClub.setLogoUrl(club.getAttributes().getLogo());
                adapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void showClubInfo(ClubEntity lastEntity) {

    }

    @Override
    public void onClubClicked(Club club) {
        // The listener is the host context set on attach and cleared in onDetach.
        clubManagementListener.onClubSelected(club);
    }

    @Override
    public void refreshToolbar() {
        // Without a PageChangeRegistry parent the toolbar is never refreshed from here; otherwise
        // it is refreshed only when the registry allows this page.
        boolean canSelectPage = pagerListener != null ? pagerListener.canSelectPage(this.pageIndex) : false;
        if (canSelectPage) {
            paginator.refreshToolbar();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement both listeners: a missing ClubSelectionListener is rethrown as
        // IllegalArgumentException, while a missing ToolbarProvider fails with the cast's own
        // ClassCastException.
        try {
            clubManagementListener = (ClubSelectionListener) context;
        } catch (ClassCastException e) {
            throw new IllegalArgumentException("Activity should implement ClubManagementInteractionListener");
        }

        interactionListener = (ToolbarProvider) context;
    }

    @Override
    public void showUser(User user) {
        this.user = user;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.fragment_clubs_list, container, false);

        // ButterKnife fills the three @BindView fields from the inflated layout; the Unbinder goes
        // to the base class, and its unbind sets those fields back to null.
        setUnbinder(ButterKnife.bind(this, view));

        // Pull-to-refresh attaches the user-info presenter again, read through the accessor at the
        // time of the swipe.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                attachPresenter(getRefreshHelper(ClubsFragment.this));
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            pageIndex = args.getInt("index");
        }

        // The Realm comes from the host activity, which must be a DownloadBaseActivity for this
        // cast to succeed.
        realm = ((DownloadBaseActivity) getActivity()).getRealm();

        Context context = getContext();
        membershipPresenter = new ClubInfoPresenter(this, getCommonFactory());
        // The adapter gets the fragment's current joined, admin and pending lists, and the
        // empty-list text becomes its footer.
        adapter = new UserClubsAdapter(context, joinedClubs,  mainClubs, pendingClubs, this);

        userClubs.setAdapter(adapter);
        emptyView.setText(R.string.no_clubs_label);
        adapter.setFooterView(emptyView);
        eventsRepository = new ClubRepository(realm);

        // All three presenters report back to this fragment; the leave presenter also works
        // through the Realm-backed ClubRepository.
        statisticsLoader = new UserClubsPresenter(this);
        refreshHelper = new UserInfoPresenter(getCommonFactory(), this, this);
        leaveClubPresenter = new LeaveClubPresenter(getCommonFactory(), eventsRepository, this);

        final PredictableLinearLayoutManager mListLayoutManager = new PredictableLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        // Refreshes the toolbar after every completed layout pass, so it follows the list as items
        // arrive.
        mListLayoutManager.setLayoutCompletedListener(new PredictableLinearLayoutManager.OnLayoutCompletedListener() {
            @Override
            public void onLayoutCompleted2() {
                refreshToolbar();
            }
        });
        userClubs.setLayoutManager(mListLayoutManager);

        paginator = new ToolbarScrollController(adapter, mListLayoutManager, interactionListener, TAG);

        // User info is requested 100 ms after the view is created and statisticsLoader is attached
        // 500 ms after; each Runnable reads its presenter through the accessor when it runs.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                attachPresenter(getRefreshHelper(ClubsFragment.this));
            }
        }, 100);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                attachPresenter(getStatisticsLoader(ClubsFragment.this));
            }
        }, 500);

        // The spinner stays on until showUserInfo or one of the showError methods stops it.
        swipeRefreshLayout.setRefreshing(true);

        clubStatisticsHelper = new ClubStatisticsPresenter(this, getCommonFactory());

        // pagerListener is set only when the parent fragment is a PageChangeRegistry; otherwise
        // refreshToolbar does nothing.
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof PageChangeRegistry) {
            pagerListener = (PageChangeRegistry) parent;
        }

        // Registered here and unregistered in onDestroyView; the two must stay paired, since EventBus throws
        // when the same subscriber registers twice.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {

        // Unregisters first so no EventBus event reaches the fragment while its presenters and
        // adapter are torn down; the nulled adapter then makes later presenter callbacks return
        // early.
        EventBus.getDefault().unregister(this);

        if (membershipPresenter != null) {
            membershipPresenter.destroy();
        }
        if (leaveClubPresenter != null) {
            leaveClubPresenter.destroy();
        }

        leaveClubPresenter = null;
        eventsRepository = null;
        adapter = null;

        // A dialog left open would outlive the view, so it is dismissed and the reference dropped.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        alertDialog = null;

        if (refreshHelper != null) {
            refreshHelper.destroy();
            refreshHelper = null;
        }

        if (clubStatisticsHelper != null) {
            clubStatisticsHelper.destroy();
            clubStatisticsHelper = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clubManagementListener = null;
    }

    public void hideLoading() {
    }

    /**
     * Reached when user info loads: starts statisticsLoader, stops the spinner and arms the three
     * one-shot logo loads that the next non-empty delivery of each group will send.
     */
    @Override
    public void showUserInfo(EventModel2 entity) {

        statisticsLoader.start();

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        mainClubsLoadPending = true;
        joinedClubsLoadPending = true;
        pendingClubsLoadPending = true;
    }

    @Override
    public void showLeaveError(Club club) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.removeClub(club);
        }
    }

    @Override
    public void showStatistics(ClubStatisticInfo clubStatisticInfo) {
        if (adapter != null) {
            adapter.updatePendingCounts(clubStatisticInfo);
        }
    }

    @Override
    public void showError() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Delivered on the main thread; statistics are refreshed only for a club the adapter shows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(PendingUsersListChangedEvent event) {
        Log.d(TAG, "onUserChanged: " + event);

        if (adapter != null && adapter.findClub(event.clubId) != null) {
            clubStatisticsHelper.searchSingle(event.clubId);
        }
    }

    /**
     * Replaces the joined group, treating null as empty, redraws and schedules a toolbar refresh.
     * The first non-empty delivery after showUserInfo also requests those clubs by id, and
     * RefreshLogosTopOnlyCallback copies their logos, redrawing from position 0.
     */
    @Override
    public void showJoinedClubs(List<Club> clubs) {

        if (adapter == null) {
            return;
        }

        if (clubs == null) {
            clubs = new ArrayList<>();
        }

        adapter.setJoinedClubs(clubs);
        this.joinedClubs = clubs;
        adapter.notifyDataSetChanged();

        scheduleAdapterRefresh();

        if (joinedClubsLoadPending && joinedClubs.size() >= 1) {

            ClubsPresenter clubsPresenter = new ClubsPresenter(new RefreshLogosTopOnlyCallback(), getCommonFactory(), "");

            List<String> clubIds = new ArrayList<String>();
            for(Club club : clubs) {
                clubIds.add(club.getClubID());
            }

            clubsPresenter.loadClubsById(clubIds, LoadMode.LOAD_BY_ID_DEFAULT);
            joinedClubsLoadPending = false;
        }
    }

    /**
     * No thread mode is given, so EventBus calls this on the posting thread; updateClubStatus
     * moves its redraw to the UI thread.
     */
    @Subscribe
    public void userClubsChanged(ClubPushEvent event) {
        Log.d(TAG, "userClubsChanged: " + event);
        updateClubStatus(event.clubId, event.clubStatus);
    }

    /**
     * Follows the same flow as showJoinedClubs for the pending group; its logo load goes through
     * RefreshJoinedLogosCallback and so redraws from refreshJoinedLogos's computed start.
     */
    @Override
    public void showPendingClubs(List<Club> clubs) {
        if (adapter == null) {
            return;
        }

        if (clubs == null) {
            clubs = new ArrayList<>();
        }

        adapter.setPendingClubs(clubs);
        this.pendingClubs = clubs;
        adapter.notifyDataSetChanged();

        scheduleAdapterRefresh();

        if (pendingClubsLoadPending && pendingClubs.size() >= 1) {

            ClubsPresenter clubsPresenter = new ClubsPresenter(new RefreshJoinedLogosCallback(), getCommonFactory(), "");

            List<String> clubIds = new ArrayList<String>();
            for(Club club : clubs) {
                clubIds.add(club.getClubID());
            }

            clubsPresenter.loadClubsById(clubIds, LoadMode.LOAD_BY_ID_DEFAULT);
            pendingClubsLoadPending = false;
        }
    }

    /**
     * Besides the logo load, the first non-empty admin delivery hands the ids to
     * clubStatisticsHelper as its queries and starts it only while the fragment is added, so
     * pending counts arrive through showStatistics.
     */
    @Override
    public void showAdminClubs(List<Club> clubs) {
        if (adapter == null) {
            return;
        }

        if (clubs == null) {
            clubs = new ArrayList<Club>();
        }

        adapter.setAdminClubs(clubs);
        adapter.notifyDataSetChanged();
        this.mainClubs = clubs;

        scheduleAdapterRefresh();

        if (mainClubsLoadPending && mainClubs.size() >= 1) {

            ClubsPresenter clubsPresenter = new ClubsPresenter(new RefreshLogosTopCallback(), getCommonFactory(), "");

            List<String> clubIds = new ArrayList<String>();
            for(Club club : clubs) {
                clubIds.add(club.getClubID());
            }

            clubStatisticsHelper.setQueries(clubIds);

            if (!clubIds.isEmpty()) {
                clubsPresenter.loadClubsById(clubIds, LoadMode.LOAD_BY_ID_DEFAULT);
            }

            mainClubsLoadPending = false;

            if (isAdded()) {
                clubStatisticsHelper.start();
            }
        }
    }

    @Override
    public void onLeaveClicked(final Club club) {
        // Kept in a field so onDestroyView can dismiss it; the club name is formatted into the prompt.
        alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
        .setMessage(getString(R.string.are_you_sure_leave, club.getName()))
        .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Confirming sends the leave request and adds the club to the adapter at once;
                // showClubLeft or showLeaveError later removes it again.
                getLeaveClubPresenter(ClubsFragment.this).leaveClub(club);

                if (getAdapter(ClubsFragment.this) != null) {
                    getAdapter(ClubsFragment.this).addClub(club);
                }
            }
        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .create();

        alertDialog.show();
    }

}
