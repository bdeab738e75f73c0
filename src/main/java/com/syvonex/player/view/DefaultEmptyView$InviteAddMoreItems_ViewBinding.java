/*
 * Binds the label, image and root views of the invite layout to fields of
 * DefaultEmptyView.InviteAddMoreItems and clears them on unbind. Every lookup is required, so a
 * missing ID or a wrong view type fails at bind time. A second unbind throws because the target is
 * already null.
 */
package com.syvonex.player.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public final class DefaultEmptyView$InviteAddMoreItems_ViewBinding implements Unbinder {
  private DefaultEmptyView.InviteAddMoreItems target;

  public DefaultEmptyView$InviteAddMoreItems_ViewBinding(DefaultEmptyView.InviteAddMoreItems target,
      View source) {
    this.target = target;

    target.emptyViewLabel = Utils.findRequiredViewAsType(source, R.id.empty_view_label, "field 'emptyViewLabel'", TextView.class);
    target.emptyViewImage = Utils.findRequiredViewAsType(source, R.id.empty_view_image, "field 'emptyViewImage'", ImageView.class);
    target.emptyViewRoot = Utils.findRequiredViewAsType(source, R.id.empty_view_root, "field 'emptyViewRoot'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DefaultEmptyView.InviteAddMoreItems target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyViewLabel = null;
    target.emptyViewImage = null;
    target.emptyViewRoot = null;
  }
}
