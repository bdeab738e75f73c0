/*
 * Binds the three view fields of ClubsFragment from an inflated layout and clears them again. The
 * constructor looks up each view by id as a required view of its expected type. unbind drops the
 * target before clearing the fields, so a second call throws IllegalStateException.
 */
package com.syvonex.player.ui.management.users;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class ClubsFragment_ViewBinding implements Unbinder {
  private ClubsFragment target;

  public ClubsFragment_ViewBinding(ClubsFragment target, View source) {
    this.target = target;

    target.userClubs = Utils.findRequiredViewAsType(source, R.id.user_clubs, "field 'userClubs'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_text_view, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    ClubsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userClubs = null;
    target.swipeRefreshLayout = null;
    target.emptyView = null;
  }
}
