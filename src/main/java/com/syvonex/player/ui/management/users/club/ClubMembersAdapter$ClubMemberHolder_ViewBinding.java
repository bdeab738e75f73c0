/*
 * Fills ClubMemberHolder's name label, action label, approve button and reject button from the row
 * view by id. Each lookup throws when its view is absent or has the wrong type.
 */
package com.syvonex.player.ui.management.users.club;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class ClubMembersAdapter$ClubMemberHolder_ViewBinding implements Unbinder {
  private ClubMembersAdapter.ClubMemberHolder target;

  public ClubMembersAdapter$ClubMemberHolder_ViewBinding(ClubMembersAdapter.ClubMemberHolder target,
      View source) {
    this.target = target;

    // The holder's constructor runs this through ButterKnife.bind, so every inflated row layout
    // must contain all four ids.
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", TextView.class);
    target.approve = Utils.findRequiredViewAsType(source, R.id.approve, "field 'approve'", Button.class);
    target.reject = Utils.findRequiredViewAsType(source, R.id.reject, "field 'reject'", Button.class);
  }

  @Override
  public void unbind() {
    // The holder reference is cleared before the fields are, so calling unbind a second time
    // throws "Bindings already cleared."
    ClubMembersAdapter.ClubMemberHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userName = null;
    target.action = null;
    target.approve = null;
    target.reject = null;
  }
}
