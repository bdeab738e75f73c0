package com.syvonex.player.ui.event.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

/**
 * Binds the icon and label of an AdminOperationsAdapter.SimpleItemViewHolder (a tag action row) to views in its row. Both views are required,
 * and a missing id or a wrong view type throws during construction.
 */
public class AdminOperationsAdapter$SimpleItemViewHolder_ViewBinding implements Unbinder {
  private AdminOperationsAdapter.SimpleItemViewHolder target;

  @UiThread
  public AdminOperationsAdapter$SimpleItemViewHolder_ViewBinding(AdminOperationsAdapter.SimpleItemViewHolder target,
      View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    AdminOperationsAdapter.SimpleItemViewHolder target = this.target;
    // Unbinding is allowed once. A second call throws, because the target is cleared before its
    // fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.text = null;
  }
}
