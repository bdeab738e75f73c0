/*
 * Binds each view of one club invite row to the matching field of a DefaultItemHolder by resource
 * id, and unbind later clears the same fields. The constructor fills all eight fields from source,
 * and unbind may run only once for each binding.
 */
package com.syvonex.player.ui.clubs;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class ClubsInviteRecyclerViewAdapter$DefaultItemHolder_ViewBinding implements Unbinder {
  /**
   * The holder being filled. unbind sets it to null, and that null is what marks the binding as
   * already cleared.
   */
  private ClubsInviteRecyclerViewAdapter.DefaultItemHolder target;

  public ClubsInviteRecyclerViewAdapter$DefaultItemHolder_ViewBinding(
      ClubsInviteRecyclerViewAdapter.DefaultItemHolder target, View source) {
    this.target = target;

    // A required lookup fails with an error that quotes the field name if source has no view with
    // this id or the view is of a different type.
    target.clubLogo = Utils.findRequiredViewAsType(source, R.id.club_logo, "field 'clubLogo'", ImageView.class);
    target.clubName = Utils.findRequiredViewAsType(source, R.id.club_name, "field 'clubName'", TextView.class);
    // Both dividers are looked up as plain View, so there is no type check for them.
    target.lineDividerHorizontal = Utils.findRequiredView(source, R.id.line_divider_horizontal, "field 'lineDividerHorizontal'");
    target.lineDividerVertical = Utils.findRequiredView(source, R.id.line_divider_vertical, "field 'lineDividerVertical'");
    target.joinClub = Utils.findRequiredViewAsType(source, R.id.join_club, "field 'joinClub'", TextView.class);
    target.declineClub = Utils.findRequiredViewAsType(source, R.id.decline_club, "field 'declineClub'", TextView.class);
    target.pendingLabel = Utils.findRequiredViewAsType(source, R.id.pending_label, "field 'pendingLabel'", TextView.class);
    target.moveLayout = Utils.findRequiredViewAsType(source, R.id.move_layout, "field 'moveLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Reading into a local variable and clearing the field before nulling the views means a second
    // call throws instead of running again.
    ClubsInviteRecyclerViewAdapter.DefaultItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clubLogo = null;
    target.clubName = null;
    target.lineDividerHorizontal = null;
    target.lineDividerVertical = null;
    target.joinClub = null;
    target.declineClub = null;
    target.pendingLabel = null;
    target.moveLayout = null;
  }
}
