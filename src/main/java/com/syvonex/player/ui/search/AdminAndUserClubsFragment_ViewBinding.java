/*
 * ButterKnife view binding for AdminAndUserClubsFragment. It fills userClubsView from the
 * user_clubs id when constructed, and unbind() clears that field. A second unbind throws
 * IllegalStateException because the target is already null.
 */
package com.syvonex.player.ui.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class AdminAndUserClubsFragment_ViewBinding implements Unbinder {
  private AdminAndUserClubsFragment target;

  public AdminAndUserClubsFragment_ViewBinding(AdminAndUserClubsFragment target, View source) {
    this.target = target;

    target.userClubsView = Utils.findRequiredViewAsType(source, R.id.user_clubs, "field 'userClubsView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AdminAndUserClubsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userClubsView = null;
  }
}
