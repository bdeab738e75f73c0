/*
 * Fills a RadioItemViewHolder's radio button and label fields from its inflated row when the
 * holder binds through ButterKnife, and releases them on unbind. A missing view, or one of the
 * wrong class, makes findRequiredViewAsType fail while the holder is being created.
 */
package com.syvonex.player.ui.event.menu;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class CommonOperationsAdapter$RadioItemViewHolder_ViewBinding implements Unbinder {
  private CommonOperationsAdapter.RadioItemViewHolder target;

  @UiThread
  public CommonOperationsAdapter$RadioItemViewHolder_ViewBinding(CommonOperationsAdapter.RadioItemViewHolder target,
      View source) {
    this.target = target;

    target.radioButton = Utils.findRequiredViewAsType(source, R.id.radio_button, "field 'radioButton'", RadioButton.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    CommonOperationsAdapter.RadioItemViewHolder target = this.target;
    // Unbind can run only once; the nulled target makes any later call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioButton = null;
    target.text = null;
  }
}
