/*
 * Connects a ViewHolder's three view fields to children of its row view by id, and later clears
 * them; unbind may run only once per binding.
 */
package com.syvonex.player.ui.createEvent.custom.single_selector;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class SingleSelectedRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the binding as cleared.
   */
  private SingleSelectedRecyclerViewAdapter.ViewHolder target;

  @UiThread
  public SingleSelectedRecyclerViewAdapter$ViewHolder_ViewBinding(
      SingleSelectedRecyclerViewAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.sportTypeName = Utils.findRequiredViewAsType(source, R.id.custom_button_name, "field 'sportTypeName'", TextView.class);
    target.sportTypeImage = Utils.findRequiredViewAsType(source, R.id.custom_button_icon, "field 'sportTypeImage'", ImageView.class);
    target.sportTypeRoot = Utils.findRequiredViewAsType(source, R.id.sport_type_root, "field 'sportTypeRoot'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleSelectedRecyclerViewAdapter.ViewHolder target = this.target;
    // A second unbind call throws here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sportTypeName = null;
    target.sportTypeImage = null;
    target.sportTypeRoot = null;
  }
}
