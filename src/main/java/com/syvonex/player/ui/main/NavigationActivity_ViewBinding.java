/*
 * Binds the activity's layout views into its fields and wires the create-event button to
 * onCreateEvent through a debouncing click listener. unbind reverses all of this by nulling each
 * field and detaching the click listener. A second unbind throws because the target has already
 * been cleared.
 */
package com.syvonex.player.ui.main;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvonex.player.R;
import com.syvonex.player.view.CustomTabLayout;

public class NavigationActivity_ViewBinding implements Unbinder {
  private NavigationActivity target;

  /**
   * Kept so that unbind can detach the click listener after the activity's field has been nulled.
   */
  private View rootFabView;

  public NavigationActivity_ViewBinding(final NavigationActivity target, View source) {
    this.target = target;

    View view;
    target.rootTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'rootTabLayout'", CustomTabLayout.class);
    // The description string only appears in the error raised when the view is missing or has the
    // wrong type.
    view = Utils.findRequiredView(source, R.id.rootFab, "field 'rooFloatingActionButton' and method 'onCreateEvent'");
    target.rooFloatingActionButton = Utils.castView(view, R.id.rootFab, "field 'rooFloatingActionButton'", FloatingActionButton.class);
    rootFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCreateEvent();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation_view, "field 'bottomNavigationView'", BottomNavigationView.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinatorLayoutRoot, "field 'coordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    NavigationActivity target = this.target;
    // The target is nulled on the first call, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootTabLayout = null;
    target.rooFloatingActionButton = null;
    target.toolbar = null;
    target.bottomNavigationView = null;
    target.appBarLayout = null;
    target.coordinatorLayout = null;

    rootFabView.setOnClickListener(null);
    rootFabView = null;
  }
}
