/*
 * Binds the twelve views of an event card, shared by live and vod rows, into a GeneralViewHolder
 * and releases them again. The constructor looks each view up by id in the row's root and writes
 * it into the holder's fields; unbind clears them. The live and vod bindings call this constructor
 * first and this unbind last, so the shared card fields are filled before their own fields and
 * cleared after them.
 */
package com.syvonex.player.ui.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class EventRecyclerViewAdapter$GeneralViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; null is what marks the bindings as cleared.
   */
  private EventRecyclerViewAdapter.GeneralViewHolder target;

  public EventRecyclerViewAdapter$GeneralViewHolder_ViewBinding(
      EventRecyclerViewAdapter.GeneralViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the layout has no view with that id or the view has another type, with
    // a message built from the description string, so a layout missing a view fails when the row
    // is created rather than on first use.
    target.eventName = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'eventName'", TextView.class);
    target.spotTypeIcon = Utils.findRequiredViewAsType(source, R.id.sport_type_icon, "field 'spotTypeIcon'", ImageView.class);
    target.moreOptionIcon = Utils.findRequiredViewAsType(source, R.id.more_option_icon, "field 'moreOptionIcon'", ImageView.class);
    target.firstTeamIcon = Utils.findRequiredViewAsType(source, R.id.first_team_icon, "field 'firstTeamIcon'", ImageView.class);
    target.firstTeamName = Utils.findRequiredViewAsType(source, R.id.first_team_name, "field 'firstTeamName'", TextView.class);
    target.secondTeamName = Utils.findRequiredViewAsType(source, R.id.second_team_name, "field 'secondTeamName'", TextView.class);
    target.secondTeamIcon = Utils.findRequiredViewAsType(source, R.id.second_team_icon, "field 'secondTeamIcon'", ImageView.class);
    target.eventInfoLabel = Utils.findRequiredViewAsType(source, R.id.event_info_label, "field 'eventInfoLabel'", TextView.class);
    target.eventPermission = Utils.findRequiredViewAsType(source, R.id.event_permission, "field 'eventPermission'", TextView.class);
    target.constraintLayout = Utils.findRequiredViewAsType(source, R.id.constraint_layout, "field 'constraintLayout'", ConstraintLayout.class);
    target.rootCardView = Utils.findRequiredViewAsType(source, R.id.root_card_view, "field 'rootCardView'", CardView.class);
    target.highlightView = Utils.findRequiredViewAsType(source, R.id.highlight_view, "field 'highlightView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    EventRecyclerViewAdapter.GeneralViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventName = null;
    target.spotTypeIcon = null;
    target.moreOptionIcon = null;
    target.firstTeamIcon = null;
    target.firstTeamName = null;
    target.secondTeamName = null;
    target.secondTeamIcon = null;
    target.eventInfoLabel = null;
    target.eventPermission = null;
    target.constraintLayout = null;
    target.rootCardView = null;
    target.highlightView = null;
  }
}
