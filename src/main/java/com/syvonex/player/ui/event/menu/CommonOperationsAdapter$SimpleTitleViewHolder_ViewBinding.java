/*
 * Assigns the single label view of a SimpleTitleViewHolder from its inflated row and clears it
 * again on unbind. The lookup is required, so a missing text id fails as soon as the holder is
 * bound.
 */
package com.syvonex.player.ui.event.menu;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class CommonOperationsAdapter$SimpleTitleViewHolder_ViewBinding implements Unbinder {
  private CommonOperationsAdapter.SimpleTitleViewHolder target;

  @UiThread
  public CommonOperationsAdapter$SimpleTitleViewHolder_ViewBinding(CommonOperationsAdapter.SimpleTitleViewHolder target,
      View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    CommonOperationsAdapter.SimpleTitleViewHolder target = this.target;
    // Nulling target before clearing makes unbind a one-time call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
