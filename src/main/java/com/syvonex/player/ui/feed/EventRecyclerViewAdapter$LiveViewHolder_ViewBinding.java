/*
 * Extends the card binding with the two live-only labels of a LiveViewHolder: the superclass fills
 * the shared card views, then this constructor adds the starting and watch-live labels, and unbind
 * clears them before handing back to the superclass.
 */
package com.syvonex.player.ui.feed;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.syvonex.player.R;

public class EventRecyclerViewAdapter$LiveViewHolder_ViewBinding extends EventRecyclerViewAdapter$GeneralViewHolder_ViewBinding {
  /**
   * Kept apart from the superclass's private target; one unbind call clears both.
   */
  private EventRecyclerViewAdapter.LiveViewHolder target;

  public EventRecyclerViewAdapter$LiveViewHolder_ViewBinding(EventRecyclerViewAdapter.LiveViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.liveEventStartingLabel = Utils.findRequiredViewAsType(source, R.id.event_starting_label, "field 'liveEventStartingLabel'", TextView.class);
    target.liveEventWatchLive = Utils.findRequiredViewAsType(source, R.id.event_watch_live, "field 'liveEventWatchLive'", TextView.class);
  }

  @Override
  public void unbind() {
    EventRecyclerViewAdapter.LiveViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liveEventStartingLabel = null;
    target.liveEventWatchLive = null;

    super.unbind();
  }
}
