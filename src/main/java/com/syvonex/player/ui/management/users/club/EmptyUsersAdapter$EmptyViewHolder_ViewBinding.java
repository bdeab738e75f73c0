/*
 * Sets EmptyViewHolder's message TextView from the row view by id, throwing if it is absent or of
 * another type. unbind clears it again, and a second unbind throws because the holder reference is
 * already gone.
 */
package com.syvonex.player.ui.management.users.club;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class EmptyUsersAdapter$EmptyViewHolder_ViewBinding implements Unbinder {
  private EmptyUsersAdapter.EmptyViewHolder target;

  public EmptyUsersAdapter$EmptyViewHolder_ViewBinding(EmptyUsersAdapter.EmptyViewHolder target,
      View source) {
    this.target = target;

    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_text_view, "field 'emptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    EmptyUsersAdapter.EmptyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyView = null;
  }
}
