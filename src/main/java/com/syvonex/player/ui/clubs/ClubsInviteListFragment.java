/*
 * Shows the club invites passed as arguments in a RecyclerView and hands joining to
 * ClubsPresenter. Status changes are reflected both in the list and in modal dialogs. onAttach
 * creates the action listener, onCreate reads the initial clubs, and onCreateView builds the list,
 * adapter, repository and presenters. The user presenters fill currentUser and the member and
 * admin club lists, and a join request sends currentUser along. While resumed, the fragment
 * listens on EventBus for club push events and redraws the matching row. At most one dialog is
 * kept in `dialog`; it is dismissed before a new one opens and when the view is destroyed.
 */
package com.syvonex.player.ui.clubs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.gcm.ClubPushEvent;

import app.events3.ClubRepository;
import app.highlights.presenter.ClubsPresenter;
import app.highlights.presenter.ClubsView;
import app.model.EventModel2;
import app.setup.DownloadBaseActivity;
import app.setup.PresenterFragment;
import app.storage.ToastFacade;
import app.userprofile.MeView;
import app.userprofile.UserDataView;
import app.userprofile.UserInfoPresenter;
import app.userprofile.UserPresenter;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClubsInviteListFragment extends PresenterFragment implements ClubsView<String>, MeView, UserDataView {
    public static final String TAG = "ClubsInviteListFragment";

    @BindView(R.id.list)
    RecyclerView recyclerView;
    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Read from the arguments and used only the first time the list model is built.
     */
    private ArrayList<Club> initialClubs;
    /**
     * The adapter shares this model; it is changed in place by showClubs, appendClubs, clearClubs
     * and push events, each followed by an adapter notification. It is built only while null, so
     * it outlives view recreation.
     */
    private ClubList clubsList;
    private ClubsInviteRecyclerViewAdapter adapter;
    private ClubsPresenter clubsPresenter;
    private ToastFacade toastFacade;
    private ClubRepository repository;
    private ClubsInviteRecyclerViewAdapter.ClubActionListener itemClickListener;
    private List<Club> memberClubs;
    private List<Club> adminClubs;
    /**
     * The most recently shown status dialog.
     */
    private Dialog dialog;
    /**
     * Passed to joinClub; it stays null until a user presenter reports a user.
     */
    private EventModel2 currentUser;
    private UserInfoPresenter presenter;
    private UserPresenter invitePresenter;

    public static ClubsInviteListFragment newInstance(ArrayList<Club> clubsList) {
        ClubsInviteListFragment fragment = new ClubsInviteListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("clubs_list", clubsList);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each call rebuilds both lists from the mapped User, so repeated reports replace the contents
     * instead of adding to them; a null club list from the mapper becomes an empty list.
     */
    private void populateClubs(EventModel2 user) {
        currentUser = user;
        memberClubs = new LinkedList<>();
        User userModel = UserInfoMapper.fromModel(user);
        List<Club> clubs = userModel.getClubs();
        if (clubs != null) {
            memberClubs.addAll(clubs);
        }
        List<Club> adminClubs = userModel.getAdminClubs();
        this.adminClubs = new LinkedList<>();
        if (adminClubs != null) {
            this.adminClubs.addAll(adminClubs);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            initialClubs = getArguments().getParcelableArrayList("clubs_list");
        }
        toastFacade = getCommonFactory().getToastFacade();
    }

    @Override
    public void showUserInfo(EventModel2 user) {
        populateClubs(user);
    }

    @Override
    public void showUserData(EventModel2 user) {
        currentUser = user;
        populateClubs(user);
    }

    @Override
    public void onErrorReceived() {
        Log.e(TAG, "During displaying invites error happens;");
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so push events that update
        // the adapter arrive only while the fragment is resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void userClubsChanged(ClubPushEvent event) {
        final List<Club> clubs = clubsList.getClubs();
        // The probe Club carries only the pushed club id; an index of -1 means the club is not in
        // this list, and nothing changes.
        final int index = clubs.indexOf(new Club(event.clubId, null, null, null));
        ClubStatus status = event.clubStatus;
        // A pushed REJECTED is stored as OTHER. For example, a REJECTED push for a row already at
        // OTHER compares equal below and causes no redraw.
        if (status == ClubStatus.REJECTED) {
            status = ClubStatus.OTHER;
        }
        if (index != -1 && clubs.get(index).getStatus() != status) {
            clubs.get(index).setStatus(status);
            // EventBus's default mode calls the subscriber on the posting thread, so the row
            // notification is moved to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClubsInviteListFragment.this.adapter.notifyItemChanged(index);
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created on attach so it exists before onCreateView hands it to the adapter. It is
        // cleared in onDetach.
        itemClickListener = new ClubsInviteRecyclerViewAdapter.ClubActionListener() {
            @Override
            public void onJoinClicked(Club club, int position) {
                clubsPresenter.joinClub(club, position, repository, currentUser);
            }

            @Override
            public void onDeclineClicked(Club item, int position) {
                // Declining only logs; the row and the presenter are not touched.
                Log.d(TAG, "User decline join to club");
            }
        };
    }

    @Override
    public void onDetach() {
        super.onDetach();
        itemClickListener = null;
    }

    @Override
    public void showClubs(List<Club> clubs) {
        // The contents are replaced and the whole list is redrawn.
        clubsList.setClubs(clubs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading(String purpose) {
        // The layout is null once the view is unbound, so a late callback is ignored.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void appendClubs(List<Club> clubs) {
        clubsList.addClubs(clubs);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String error) {
        Log.d(TAG, "showError: " + error);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_search_clubs_list, container, false);
        Context context = view.getContext();
        setUnbinder(ButterKnife.bind(this, view));
        // Pull-to-refresh is turned off, and the layout serves only as a container.
        swipeRefreshLayout.setEnabled(false);
        // A new presenter is made for each view and destroyed in onDestroyView.
        clubsPresenter = new ClubsPresenter(this, getCommonFactory(), "");
        if (clubsList == null) {
            clubsList = new ClubList(new ArrayList<>());
            clubsList.addClubs(initialClubs);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // A retained adapter is attached again to the new RecyclerView; the listener it holds was
        // captured when the adapter was created.
        if (adapter == null) {
            adapter = new ClubsInviteRecyclerViewAdapter(itemClickListener, clubsList);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(adapter);
        }
        // The host must be a DownloadBaseActivity, or this cast throws ClassCastException.
        Realm realm = ((DownloadBaseActivity) getActivity()).getRealm();
        this.repository = new ClubRepository(realm);
        presenter = new UserInfoPresenter(getCommonFactory(), this, this);
        attachPresenter(presenter);
        // Only constructed here; it is attached in the no-argument showError.
        invitePresenter = new UserPresenter(this, repository);
        return view;
    }

    @Override
    public void showError() {
        // The no-argument error attaches invitePresenter, the UserPresenter built over the local
        // club repository.
        attachPresenter(invitePresenter);
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed so that its window does not outlive the fragment's view.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (clubsPresenter != null) {
            clubsPresenter.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void showLoading(String purpose) {

    }

    @Override
    public void showLoadingMore(String purpose) {

    }

    @Override
    public void hideLoadingMore(String purpose) {

    }

    @Override
    public void clearClubs() {
        clubsList.setClubs(new ArrayList<>());
        adapter.notifyDataSetChanged();
    }

    @Override
    public String provideFragmentTag() {
        return TAG;
    }

    @Override
    public void updateClubStatus(int index, Club club, ClubStatus clubStatus) {
        club.setStatus(clubStatus);
        // Any earlier dialog is closed first, so at most one is on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (clubStatus == ClubStatus.PENDING) {
            String pendingMessage = getString(R.string.request_has_been_sent_start, club.getName());
            // The dialog cannot be cancelled, so only its OK button closes it.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                    .setMessage(pendingMessage)
                    .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int i) {
                            d.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create();
            dialog = alertDialog;
            dialog.show();
        } else if (index < clubsList.getSize()) {
            Log.d(TAG, "clubStatusChanged: " + clubStatus + ". update item...");
            clubsList.getClubs().get(index).setStatus(clubStatus);

            if (dialog != null) {
                dialog.dismiss();
            }
            // JOINED picks the approved word and REJECTED the rejected word, and each is inserted
            // with the club name into one message; other statuses show no dialog.
            if (clubStatus == ClubStatus.JOINED || clubStatus == ClubStatus.REJECTED) {
                String verdict = getString(clubStatus == ClubStatus.JOINED ?
                        R.string.approved : R.string.rejected);
                String message = getString(R.string.approved_reject_message,
                        club.getName(),
                        verdict);
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int i) {
                                d.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create();
                dialog = alertDialog;
                dialog.show();
            }
        }
        adapter.notifyItemChanged(index);
    }
}
