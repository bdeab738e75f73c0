/*
 * Shows a club's members in a RecyclerView with a search field, swipe-to-refresh and paging. A
 * UserListPresenter delivers pages to showUsers, which either swaps in a new adapter for a fresh
 * result or appends to the current one. An EmptyUsersAdapter shows a message whenever no rows are
 * present. Approve and reject go to a UserApprovalPresenter; remove first asks for confirmation
 * and then attaches a UserDetailsPresenter. Approving or rejecting posts a
 * PendingUsersListChangedEvent, which this fragment also receives and answers by restarting the
 * search, and onDestroyView undoes the setup done in onCreateView.
 */
package com.syvonex.player.ui.management.users.club;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.management.users.UserToManage;

import app.setup.PresenterFragment;
import app.storage.ToastFacade;
import app.user.management.UserApprovalPresenter;
import app.user.management.UserApprovalView;
import app.user.management.UserDetailView;
import app.user.management.UserDetailsPresenter;
import app.user.management.UserListPresenter;
import app.user.management.UserListView;
import app.util.ClipEventPrefs;
import app.download.notification.DownloadNotificationFactory;
import app.download.notification.NotificationCanceller;
import app.ui.PagingScrollListener;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MembersFragment extends PresenterFragment implements
    UserListView,
    UserDetailView,
    ClubMembersListener,
	UserApprovalView,
    SwipeRefreshLayout.OnRefreshListener,
    TextWatcher,
    TextView.OnEditorActionListener {

	/**
	 * The activity uses this to find an existing instance. It is also returned by
	 * provideFragmentTag and serves as the log tag.
	 */
	public static final String TAG = "MembersFragment";

	@BindView(R.id.notification_list)
	RecyclerView recyclerView;

	@BindView(R.id.swipeContainer)
	SwipeRefreshLayout swipeRefreshLayout;

	@BindView(R.id.searchUserForClub)
	EditText searchUser;

	/**
	 * Raw ClubUsersAdapter pointing to either an EmptyUsersAdapter or a ClubMembersAdapter. It is
	 * replaced, not reused, when a fresh result arrives or the last row goes away.
	 */
	private ClubUsersAdapter adapter;
	/**
	 * At most one is attached to the list. showUsers removes the old one before adding a new one,
	 * so scrolling does not call loadNextPage twice.
	 */
	private PagingScrollListener loadMoreScroller;
	private String clubId;
	/**
	 * Made anew each time a removal is confirmed, and cleared in onDestroyView.
	 */
	private UserDetailsPresenter removeUserAction;
	private String emptyMessage;
	private UserListPresenter searchPresenter;
	private ToastFacade toaster;
	private UserApprovalPresenter actionPresenter;
	/**
	 * The single confirmation dialog. onRemoveUser dismisses any open one before building the
	 * next.
	 */
	private AlertDialog dialog;
	private String clubName;
	private String excludeUserId;

	/**
	 * The argument keys written here must match what onCreateView reads; excludeUserId may be
	 * null.
	 */
	public static MembersFragment newInstance(Club club, String excludeUserId) {
		MembersFragment memberListFragment = new MembersFragment();
		Bundle arguments = new Bundle();
		arguments.putParcelable("club", club);
		arguments.putString("exclude_user", excludeUserId);
		memberListFragment.setArguments(arguments);
		return memberListFragment;
	}

	@Override
	public void showError(String message) {
		toaster.showText(message, Toast.LENGTH_LONG, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this fragment take part in the host's options menu.
		setHasOptionsMenu(true);
	}
	@Override
	public void onRejectUser(UserToManage user) {
		actionPresenter.rejectUser(user);
	}

	@Override
	public void onRefresh() {
		// searchUser is null once the view is unbound. The current text becomes the query before
		// the search restarts.
		if (searchUser != null) {
			searchPresenter.setSearchQuery(searchUser.getText().toString());
			searchPresenter.restart();
		}
	}

	@Override
	public String provideFragmentTag() {
		return TAG;
	}

	@Override
    public void showUsers(List<UserToManage> users, boolean refresh) {
        // Drop the excluded user from the received page
        Iterator<UserToManage> iterator = users.iterator();
        // The excluded user is removed from the passed list itself, before the isAdded check, so
        // the caller's list changes even when the page is dropped. A page of 10 that contains the
        // excluded id shows 9 rows.
        if (excludeUserId != null) {
            while (iterator.hasNext()) {
                if (iterator.next().userId.equals(excludeUserId)) {
                    iterator.remove();
                }
            }
        }
        // A detached fragment must not touch the list views, so the page is dropped.
        if (!isAdded()) {
			return;
		}
		// A refresh appends to the current adapter. With 10 rows shown and 8 new users, from is 10
		// and rows 10 to 17 are announced as inserted.
		if (refresh) {
			int from = adapter.getItemCount();
			adapter.setUsers(users);
			adapter.notifyItemRangeInserted(from, users.size());
			Log.d(TAG, "Prev:" + from + " UsersList:" + users.size());
		} else {
            // A fresh result replaces the adapter outright. An empty result shows the no-members
            // message. A non-empty one gets a members adapter wired to this fragment and a new
            // paging listener whose loadPage calls loadNextPage.
            if (users.isEmpty()) {
                adapter = new EmptyUsersAdapter(emptyMessage);
            } else {
                ClubMembersAdapter members = new ClubMembersAdapter(users);
                members.setListener(this);
                adapter = members;
                if (loadMoreScroller != null) {
                    recyclerView.removeOnScrollListener(loadMoreScroller);
                }
                loadMoreScroller = new PagingScrollListener() {
                    @Override
                    public void loadPage(int page) {
                        Log.d("LoadOnDemandRecyclerScroller", "onLoadMore: " + page);
                        searchPresenter.loadNextPage();
                    }
                };

                recyclerView.addOnScrollListener(loadMoreScroller);
            }
			recyclerView.setAdapter(adapter);
		}
		// Runs after every delivered page, whether it was appended or fresh.
		if (loadMoreScroller != null) {
			loadMoreScroller.resetLoading();
		}
	}

    @Override
    public void hideLoading(Void result) {
        // The null checks cover calls that arrive after the view has been unbound.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showLoading(Void arg) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
	public void onUserRemoved(UserToManage user) {
		// indexOfUser returns -1 when the user is not in the adapter, which is always the case for
		// EmptyUsersAdapter, so the removal is skipped.
		final int index = adapter.indexOfUser(user.userId);
		if (index >= 0 && index < adapter.getItemCount()) {
			adapter.removeUserAt(index);
			adapter.notifyItemRemoved(index);
		}
        // When the last row is gone, the empty adapter is swapped in so the no-members message
        // appears instead of a blank list.
        if (recyclerView != null && adapter.getItemCount() == 0) {
            adapter = new EmptyUsersAdapter(emptyMessage);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
	public void onUserRejected(UserToManage user) {
		final int index = adapter.indexOfUser(user.userId);
		if (index >= 0 && index < adapter.getItemCount()) {
			adapter.removeUserAt(index);
			adapter.notifyItemRemoved(index);
		}
		// This fragment is registered on the bus as well, so the event also reaches onUserChanged
		// here and restarts the search.
		EventBus.getDefault().post(new PendingUsersListChangedEvent(clubId, clubName));
		toaster.showText(getString(R.string.members_message_rejected), Toast.LENGTH_SHORT, 0);
        if (recyclerView != null && adapter.getItemCount() == 0) {
            adapter = new EmptyUsersAdapter(emptyMessage);
            recyclerView.setAdapter(adapter);
        }
    }

	@Override
	public void afterTextChanged(Editable editable) {
		final String query = editable.toString();
		// Every edit starts a search with the full current text.
		searchPresenter.search(query);
	}

    public void onEmptyState() {
        /*empty*/
    }

    @Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		//empty
	}

	@Override
	public void finishRefresh() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onApproveUser(UserToManage user) {
		actionPresenter.approveUser(user);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.layout_club_notifications, container, false);
		setUnbinder(ButterKnife.bind(this, v));
		Bundle arguments = getArguments();
		// Without a club argument the id and name fall back to "Undefined", and no user is
		// excluded.
		if (arguments.containsKey("club")) {
			Club club = arguments.getParcelable("club");
			if (club == null) {
				throw new IllegalStateException("Club can not be null in fragment");
			}
			clubId = club.getClubID();
			clubName = club.getName();
			excludeUserId = arguments.getString("exclude_user");
		} else {
			clubId = "Undefined";
			clubName = "Undefined";
		}
		toaster = getCommonFactory().getToastFacade();
		Context context = getContext();
		DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
		divider.setDrawable(ContextCompat.getDrawable(context, R.drawable.event_list_divider));
		recyclerView.addItemDecoration(divider);
		// The list starts with the empty adapter and its message until the first page reaches
		// showUsers.
		emptyMessage = getString(R.string.no_members_label);
		adapter = new EmptyUsersAdapter(emptyMessage);
		recyclerView.setAdapter(adapter);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Both presenters are scoped to this clubId, but only searchPresenter is passed to
		// attachPresenter here.
		actionPresenter = new UserApprovalPresenter(this, getCommonFactory(), clubId);
		searchPresenter = new UserListPresenter(clubId, this, 10, getCommonFactory());
		attachPresenter(searchPresenter);

		// Paired with the unregister in onDestroyView. Registering twice would throw.
		EventBus.getDefault().register(this);
		// Posted to the view's queue, so the notifications are cleared after onCreateView returns
		// rather than during it.
		v.post(new Runnable() {
			@Override
			public void run() {
				clearNotifications(MembersFragment.this.clubId);
			}
		});
		return v;
	}

	// Cancels the system notifications stored for the club and forgets their ids
	private void clearNotifications(String clubId) {
		Context context = getContext();
		ClipEventPrefs prefs = ClipEventPrefs.getInstance(context);
		Set<String> notificationIds = prefs.getNotificationIds(clubId);
		NotificationCanceller canceller = DownloadNotificationFactory.INSTANCE.createCanceller(context);
		// Ids that are not numbers are logged and skipped, yet clearNotificationIds still drops
		// all of them. For ids {"12", "x"}, notification 12 is cancelled, "x" is logged, and both
		// ids are forgotten.
		for (String id : notificationIds) {
			try {
				int notificationId = Integer.valueOf(id);
				canceller.cancel(notificationId);
				Log.d(TAG, "clearNotifications: cancel notification with id:" + notificationId);
			} catch (NumberFormatException e) {
				Log.e(TAG, "Can't parse number:" + id);
			}
		}
		prefs.clearNotificationIds(clubId);
	}

	@Override
	public void onDestroyView() {
        removeUserAction = null;
        searchPresenter = null;
        // An open dialog is dismissed here so it does not outlive the view it belongs to.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onUserApproved(UserToManage user) {
        final int index = adapter.indexOfUser(user.userId);
        // Only a user found in the adapter gets its status set to "joined". notifyItemChanged
        // rebinds the row from the adapter's own list, so the row becomes a remove row only when
        // that list holds this same object.
        if (index >= 0 && index < adapter.getItemCount()) {
            user.setStatus("joined");
            adapter.notifyItemChanged(index);
        }
		// Posted even when the user was not found, so the list restarts either way through
		// onUserChanged.
		EventBus.getDefault().post(new PendingUsersListChangedEvent(clubId, clubName));
		toaster.showText(getString(R.string.members_message_approved), Toast.LENGTH_SHORT, 0);
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// Only the search action calls forceSearch. Returning false lets the editor continue its
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			searchPresenter.forceSearch(textView.getText().toString());
			// Without a window token the view is not attached, so the keyboard is left alone.
			if (textView.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchUser.getWindowToken(), 0);
			}
		}
		return false;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//empty
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserChanged(PendingUsersListChangedEvent ev) {
		// searchPresenter is null after onDestroyView, so events arriving after that are ignored.
		if (searchPresenter != null) {
            searchPresenter.restart();
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removed here and re-added in onResume. Adding it twice would run each search twice.
		searchUser.removeTextChangedListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (searchUser != null) {
			// setOnEditorActionListener replaces any earlier listener, so repeating it on each
			// resume is harmless, unlike the text watcher.
			searchUser.addTextChangedListener(this);
			searchUser.setOnEditorActionListener(this);
		}
	}

	@Override
	public void onRemoveUser(final UserToManage user) {
		// Only one dialog is shown at a time: an open one is closed before the next is built.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
        dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
				.setMessage(getString(R.string.members_message_remove_user, user.username, clubName))
				.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The removal starts only once the user confirms; cancelling just closes
						// the dialog.
						removeUserAction = new UserDetailsPresenter(getCommonFactory(), MembersFragment.this, user, clubId);
						attachPresenter(removeUserAction);
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
        dialog.show();
	}
}
