/*
 * Binds five views of the empty-state layout to fields of DefaultEmptyView.EmptyLayoutHolder and
 * clears them again on unbind. ButterKnife.bind in the holder's base constructor looks up this
 * class for the holder. Each lookup is required, so a layout without one of these IDs, or with a
 * view of another type, fails during binding instead of leaving a null field. unbind nulls the
 * stored target first, so a second call throws IllegalStateException.
 */
package com.syvonex.player.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public final class DefaultEmptyView$EmptyLayoutHolder_ViewBinding implements Unbinder {
  private DefaultEmptyView.EmptyLayoutHolder target;

  public DefaultEmptyView$EmptyLayoutHolder_ViewBinding(DefaultEmptyView.EmptyLayoutHolder target,
      View source) {
    this.target = target;

    target.emptyViewLabel = Utils.findRequiredViewAsType(source, R.id.empty_view_label, "field 'emptyViewLabel'", TextView.class);
    target.emptyViewImage = Utils.findRequiredViewAsType(source, R.id.empty_view_image, "field 'emptyViewImage'", ImageView.class);
    target.emptyViewAction = Utils.findRequiredViewAsType(source, R.id.empty_view_action, "field 'emptyViewAction'", TextView.class);
    target.emptyViewRoot = Utils.findRequiredViewAsType(source, R.id.empty_view_root, "field 'emptyViewRoot'", FrameLayout.class);
    target.rootCardView = Utils.findRequiredViewAsType(source, R.id.root_card_view, "field 'rootCardView'", CardView.class);
  }

  @Override
  public void unbind() {
    DefaultEmptyView.EmptyLayoutHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyViewLabel = null;
    target.emptyViewImage = null;
    target.emptyViewAction = null;
    target.emptyViewRoot = null;
    target.rootCardView = null;
  }
}
