/*
 * ButterKnife view binding for MembersFragment. The constructor looks up the member list, the
 * pull-to-refresh container and the search field in the inflated view and assigns them to the
 * fragment's fields. unbind() clears those fields and the target reference.
 */
package com.syvonex.player.ui.management.users.club;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class MembersFragment_ViewBinding implements Unbinder {
  private MembersFragment target;

  public MembersFragment_ViewBinding(MembersFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.notification_list, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.searchUser = Utils.findRequiredViewAsType(source, R.id.searchUserForClub, "field 'searchUser'", EditText.class);
  }

  @Override
  public void unbind() {
    MembersFragment target = this.target;
    // The target is set to null on the first unbind, so a second call reaches this check and
    // throws instead of clearing an already released fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.searchUser = null;
  }
}
