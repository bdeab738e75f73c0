/*
 * Connects the views of a pending or rejected request row to a PersonalViewHolder and releases
 * them again. ButterKnife.bind in the holder's constructor creates this binding, the constructor
 * assigns the logo, name, user status and request status views, and unbind sets them back to null.
 */
package com.syvonex.player.ui.main.user_profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class UserClubsAdapter$PersonalViewHolder_ViewBinding implements Unbinder {
  private UserClubsAdapter.PersonalViewHolder target;

  public UserClubsAdapter$PersonalViewHolder_ViewBinding(UserClubsAdapter.PersonalViewHolder target,
      View source) {
    this.target = target;

    target.clubLogo = Utils.findRequiredViewAsType(source, R.id.club_logo, "field 'clubLogo'", ImageView.class);
    target.clubName = Utils.findRequiredViewAsType(source, R.id.club_name, "field 'clubName'", TextView.class);
    target.userStatus = Utils.findRequiredViewAsType(source, R.id.user_status, "field 'userStatus'", TextView.class);
    // As with the other lookups, a missing request_status view or a view of another class throws
    // here, so binding the holder fails.
    target.requestStatus = Utils.findRequiredViewAsType(source, R.id.request_status, "field 'requestStatus'", TextView.class);
  }

  @Override
  public void unbind() {
    UserClubsAdapter.PersonalViewHolder target = this.target;
    // The target is read and cleared before the fields, so a repeated unbind throws instead of
    // touching a released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clubLogo = null;
    target.clubName = null;
    target.userStatus = null;
    target.requestStatus = null;
  }
}
