/*
 * Binds the four view fields of BaseFeedListFragment from an inflated view and clears them again.
 * Through Butterknife's Utils.findRequiredViewAsType, the constructor fails when an id is missing
 * or has the wrong type.
 */
package com.syvonex.player.ui.feed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;
import com.syvonex.player.view.DefaultEmptyView;

public class BaseFeedListFragment_ViewBinding implements Unbinder {
  private BaseFeedListFragment target;

  public BaseFeedListFragment_ViewBinding(BaseFeedListFragment target, View source) {
    this.target = target;

    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.main_empty_layout, "field 'emptyLayout'", DefaultEmptyView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.poweredBy = Utils.findRequiredViewAsType(source, R.id.powered_by, "field 'poweredBy'", ImageView.class);
  }

  @Override
  public void unbind() {
    BaseFeedListFragment target = this.target;
    // Nulling target first makes a second unbind throw. Afterwards the fragment's null checks on
    // swipeRefreshLayout and emptyLayout return early.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyLayout = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.poweredBy = null;
  }
}
