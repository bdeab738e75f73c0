/*
 * Shows a RecyclerView of clubs and hands every user action back to the parent fragment, which
 * must implement OnClubSelectedListener. In onCreateView the parent registers this page as a
 * ClubListView and supplies the clubs it already has. Later results arrive through showClubs (full
 * replacement) or appendClubs (added at the end). A tapped club goes to the parent's
 * onClubSelected, and an empty result goes to its onCancel.
 */
package com.syvonex.player.ui.search;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Club;

import java.util.List;

import app.setup.BaseFragment;
import app.userprofile.ClubListView;

/**
 * Club list page whose clubs, selection and cancellation all go through the OnClubSelectedListener
 * returned by getParentFragment().
 */
public class AdminAndUserClubsFragment extends BaseFragment implements UserClubsAdapter.ClubSelectionListener, ClubListView {
  public static final String TAG = "AdminAndUserClubsFragment";
  private OnClubSelectedListener listener;

  public static AdminAndUserClubsFragment newInstance()  {
    return new AdminAndUserClubsFragment();
  }


  @Override
  public void showClubs(List<Club> clubs) {
    // clubs must be non-null, because its size is read here before the adapter sees it.
    Log.d(TAG, " showClubs = " + clubs.size());
    clubsAdapter.replaceClubs(clubs);
    // A full refresh is signalled because replaceClubs swaps out the whole list, so no narrower
    // range of changed items is known.
    clubsAdapter.notifyDataSetChanged();
  }

  @Override
  public void appendClubs(List<Club> clubs) {
    // Read before addClubs runs, so notifyItemRangeInserted() gets the position from before the append: if getItemCount() returns
    // 20 and 5 clubs arrive, notifyItemRangeInserted() receives (20, 5).
    int startPosition = clubsAdapter.getItemCount();
    clubsAdapter.addClubs(clubs);
    clubsAdapter.notifyItemRangeInserted(startPosition, clubs.size());
  }

  @Override
  public void hideLoadMore() {
    Log.d(TAG, " cancelLoading = ");
  }

  @Override
  public void hideRefreshing() {
    Log.d(TAG, " cancelLoading = ");
  }

  public void onDataLoaded() {

  }

  @Override
  public void showEmptyState() {
    // An empty club list is not drawn here; the parent decides what follows through onCancel.
    listener.onCancel();
  }

  @Override
  public void showError(String message) {
    getCommonFactory().getToastFacade().showText(message, 1, 1);
  }

  @BindView(R.id.user_clubs)
  RecyclerView userClubsView;

  private UserClubsAdapter clubsAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View rootView = inflater.inflate(R.layout.fragment_search_user_clubs, container, false);
    setUnbinder(ButterKnife.bind(this, rootView));
    // The fragment from getParentFragment() must implement OnClubSelectedListener; otherwise this throws
    // IllegalStateException here rather than failing later on a null listener.
    Fragment parentFragment = getParentFragment();
    if (!(parentFragment instanceof OnClubSelectedListener)) {
      Log.e(TAG, "Parent should implement OnClubSelectedListener");
      throw new IllegalStateException("Parent should implement OnClubSelectedListener");
    }
    listener = (OnClubSelectedListener) parentFragment;
    // Registering comes before getClubs so that results pushed from this point on reach this page.
    // The adapter starts from whatever the parent has already loaded.
    listener.addClubsListener(this);
    List<Club> alreadyLoadedClubs = listener.getClubs();
    clubsAdapter = new UserClubsAdapter(this, alreadyLoadedClubs);
    userClubsView.setAdapter(clubsAdapter);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onClubSelected(Club club) {
    // The page takes no action on a selection of its own; the club is forwarded unchanged to the
    // parent.
    listener.onClubSelected(club);
  }

  @Override
  public String provideFragmentTag() {
    return TAG;
  }

  /**
   * Implemented by the parent fragment. It supplies the clubs, accepts this page as a
   * ClubListView, and receives the selected club or the cancellation.
   */
  public interface OnClubSelectedListener {

    void onClubSelected(Club clubName);

    void onCancel();

    void addClubsListener(ClubListView listener);

    List<Club> getClubs();
  }
}
