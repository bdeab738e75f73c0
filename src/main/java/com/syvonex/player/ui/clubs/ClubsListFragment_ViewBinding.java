/*
 * Generated ButterKnife binding that fills the fragment's list, swipe container and suggestion
 * label fields from the inflated view, and fails when a required view is missing or has another
 * type. unbind sets those fields to null once.
 */
package com.syvonex.player.ui.clubs;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class ClubsListFragment_ViewBinding implements Unbinder {
  private ClubsListFragment target;

  public ClubsListFragment_ViewBinding(ClubsListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.suggestedClubsLabel = Utils.findRequiredViewAsType(source, R.id.suggested_clubs_label, "field 'suggestedClubsLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ClubsListFragment target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.suggestedClubsLabel = null;
  }
}
