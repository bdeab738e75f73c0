/*
 * Connects the views of a joined-club row to a ClubMemberViewHolder and later releases them.
 * ButterKnife.bind in that holder's constructor creates this binding, and the constructor fills
 * the four fields from the inflated row. unbind clears those fields again and drops the reference
 * to the holder.
 */
package com.syvonex.player.ui.main.user_profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class UserClubsAdapter$ClubMemberViewHolder_ViewBinding implements Unbinder {
  private UserClubsAdapter.ClubMemberViewHolder target;

  public UserClubsAdapter$ClubMemberViewHolder_ViewBinding(UserClubsAdapter.ClubMemberViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the row has no view with that id or the view is not of the requested
    // class, so the row layout must contain all four ids.
    target.clubLogo = Utils.findRequiredViewAsType(source, R.id.club_logo, "field 'clubLogo'", ImageView.class);
    target.clubName = Utils.findRequiredViewAsType(source, R.id.club_name, "field 'clubName'", TextView.class);
    target.userStatus = Utils.findRequiredViewAsType(source, R.id.user_status, "field 'userStatus'", TextView.class);
    target.leaveAction = Utils.findRequiredViewAsType(source, R.id.leave_action, "field 'leaveAction'", Button.class);
  }

  @Override
  public void unbind() {
    UserClubsAdapter.ClubMemberViewHolder target = this.target;
    // Unbinding is allowed once; a second call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clubLogo = null;
    target.clubName = null;
    target.userStatus = null;
    target.leaveAction = null;
  }
}
