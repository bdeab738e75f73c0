/*
 * Connects the profile fragment's progress bar and view pager from its root view and clears both
 * fields on unbind.
 */
package com.syvonex.player.ui.main.user_profile;

import android.view.View;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class UserProfileFragment_ViewBinding implements Unbinder {
  private UserProfileFragment target;

  public UserProfileFragment_ViewBinding(UserProfileFragment target, View source) {
    this.target = target;

    // The progress bar is optional and stays null when the layout has no view with that id. A
    // missing view pager throws instead.
    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    UserProfileFragment target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.viewPager = null;
  }
}
