/*
 * Fills the fragment's RecyclerView and SwipeRefreshLayout fields by id from a source view; each
 * lookup fails if the view is missing or has the wrong type. unbind nulls both fields and drops
 * the fragment reference, so it can run only once.
 */
package com.syvonex.player.ui.clubs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class ClubsInviteListFragment_ViewBinding implements Unbinder {
  private ClubsInviteListFragment fragment;

  public ClubsInviteListFragment_ViewBinding(ClubsInviteListFragment target, View source) {
    this.fragment = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    ClubsInviteListFragment target = this.fragment;
    // A null fragment means unbind has already run; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
  }
}
