/*
 * Looks up the check box and label of a CheckItemViewHolder in its inflated row by view id, and
 * assigns them to the holder's fields. ButterKnife's findRequiredViewAsType fails at construction
 * if either view is missing or has the wrong type.
 */
package com.syvonex.player.ui.event.menu;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class CommonOperationsAdapter$CheckItemViewHolder_ViewBinding implements Unbinder {
  private CommonOperationsAdapter.CheckItemViewHolder target;

  @UiThread
  public CommonOperationsAdapter$CheckItemViewHolder_ViewBinding(CommonOperationsAdapter.CheckItemViewHolder target, View source) {
    this.target = target;

    target.check = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", CheckBox.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    CommonOperationsAdapter.CheckItemViewHolder target = this.target;
    // Because target is nulled first, a second unbind call throws here and the fields are not
    // cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.check = null;
    target.text = null;
  }
}
