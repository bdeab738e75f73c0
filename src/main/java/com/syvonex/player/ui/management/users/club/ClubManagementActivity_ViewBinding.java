/*
 * Connects ClubManagementActivity's toolbar and content fields to the views with matching ids
 * under the given root, and throws if either view is missing or of another type. unbind sets both
 * fields back to null and drops the activity reference, so a second unbind throws.
 */
package com.syvonex.player.ui.management.users.club;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class ClubManagementActivity_ViewBinding implements Unbinder {
  private ClubManagementActivity target;

  public ClubManagementActivity_ViewBinding(ClubManagementActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ClubManagementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.content = null;
  }
}
