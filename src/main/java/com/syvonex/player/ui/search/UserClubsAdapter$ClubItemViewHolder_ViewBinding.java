/*
 * Fills the five view fields of a club row holder from its item view and clears them on unbind.
 * ButterKnife.bind in ClubItemViewHolder's constructor runs this constructor, so every field is
 * set before the holder hides the leave button and status text. Each lookup fails when its id is
 * absent from the row layout or the view has another type. unbind nulls the stored target first,
 * so a second call throws IllegalStateException.
 */
package com.syvonex.player.ui.search;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class UserClubsAdapter$ClubItemViewHolder_ViewBinding implements Unbinder {
  private UserClubsAdapter.ClubItemViewHolder target;

  @UiThread
  public UserClubsAdapter$ClubItemViewHolder_ViewBinding(UserClubsAdapter.ClubItemViewHolder target,
      View source) {
    this.target = target;

    target.clubLogo = Utils.findRequiredViewAsType(source, R.id.club_logo, "field 'clubLogo'", ImageView.class);
    target.clubName = Utils.findRequiredViewAsType(source, R.id.club_name, "field 'clubName'", TextView.class);
    target.userStatus = Utils.findRequiredViewAsType(source, R.id.user_status, "field 'userStatus'", TextView.class);
    target.leaveAction = Utils.findRequiredViewAsType(source, R.id.leave_action, "field 'leaveAction'", Button.class);
    target.moveLayout = Utils.findRequiredViewAsType(source, R.id.move_layout, "field 'moveLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserClubsAdapter.ClubItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clubLogo = null;
    target.clubName = null;
    target.userStatus = null;
    target.leaveAction = null;
    target.moveLayout = null;
  }
}
