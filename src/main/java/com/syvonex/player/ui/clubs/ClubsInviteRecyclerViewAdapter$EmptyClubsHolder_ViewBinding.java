/*
 * Fills the empty-list row's single text field from source by id, and clears that field again on
 * unbind.
 */
package com.syvonex.player.ui.clubs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class ClubsInviteRecyclerViewAdapter$EmptyClubsHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and a second unbind call then throws.
   */
  private ClubsInviteRecyclerViewAdapter.EmptyClubsHolder target;

  public ClubsInviteRecyclerViewAdapter$EmptyClubsHolder_ViewBinding(
      ClubsInviteRecyclerViewAdapter.EmptyClubsHolder target, View source) {
    this.target = target;

    target.textMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'textMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    ClubsInviteRecyclerViewAdapter.EmptyClubsHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textMessage = null;
  }
}
