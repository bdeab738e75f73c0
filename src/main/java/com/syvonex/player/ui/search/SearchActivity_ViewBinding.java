/*
 * Fills SearchActivity's four view fields from a source view and clears them again. The
 * constructor looks each view up by id with findRequiredViewAsType, which fails when the id is
 * missing or the view has another type. unbind nulls the four fields and the stored target.
 */
package com.syvonex.player.ui.search;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.syvonex.player.R;
import com.syvonex.player.view.CustomTabLayout;

public class SearchActivity_ViewBinding implements Unbinder {
  private SearchActivity target;

  @UiThread
  public SearchActivity_ViewBinding(SearchActivity target, View source) {
    this.target = target;

    target.rootTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'rootTabLayout'", CustomTabLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayoutRoot, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchActivity target = this.target;
    // A null target means unbind already ran, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootTabLayout = null;
    target.toolbar = null;
    target.appBarLayout = null;
    target.coordinatorLayout = null;
  }
}
