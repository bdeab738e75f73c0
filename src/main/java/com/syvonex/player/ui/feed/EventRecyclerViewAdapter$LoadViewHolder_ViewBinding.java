/*
 * Looks up the load-more text, progress bar and frame layout of a load row by id and stores them
 * in a LoadViewHolder; unbind nulls the three fields and the stored target.
 */
package com.syvonex.player.ui.feed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class EventRecyclerViewAdapter$LoadViewHolder_ViewBinding implements Unbinder {
  private EventRecyclerViewAdapter.LoadViewHolder target;

  public EventRecyclerViewAdapter$LoadViewHolder_ViewBinding(
      EventRecyclerViewAdapter.LoadViewHolder target, View source) {
    this.target = target;

    // Throws if the inflated layout lacks this id or the view has another type, so a wrong layout
    // fails at row creation.
    target.loadMore = Utils.findRequiredViewAsType(source, R.id.loadMore, "field 'loadMore'", TextView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'frameLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    EventRecyclerViewAdapter.LoadViewHolder target = this.target;
    // Unbind may run once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadMore = null;
    target.progress = null;
    target.frameLayout = null;
  }
}
