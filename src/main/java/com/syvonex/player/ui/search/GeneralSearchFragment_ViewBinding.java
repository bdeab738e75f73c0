/*
 * ButterKnife view binding for GeneralSearchFragment. It assigns viewPager from the view_pager id
 * and clears it on unbind(). Unbinding a second time throws IllegalStateException because the
 * target is already null.
 */
package com.syvonex.player.ui.search;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class GeneralSearchFragment_ViewBinding implements Unbinder {
  private GeneralSearchFragment target;

  public GeneralSearchFragment_ViewBinding(GeneralSearchFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    GeneralSearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
