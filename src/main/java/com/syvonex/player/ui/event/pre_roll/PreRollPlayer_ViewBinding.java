/*
 * Assigns PreRollPlayer's view fields from the views under a source view, looked up by id, and
 * forwards fullscreen button taps to onConfigurationChange. unbind reverses both the field
 * assignments and the click listener.
 */
package com.syvonex.player.ui.event.pre_roll;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;
import com.syvonex.player.ui.event.CustomProgressBar;

/**
 * The Unbinder that ButterKnife.bind returns in the PreRollPlayer constructor; release calls its
 * unbind.
 */
public class PreRollPlayer_ViewBinding implements Unbinder {
  private PreRollPlayer target;

  private View fullscreenView;

  public PreRollPlayer_ViewBinding(final PreRollPlayer target, View source) {
    this.target = target;

    View view;
    // The lookup throws if the id is missing; the description names the field and the method in
    // that error.
    view = Utils.findRequiredView(source, R.id.pre_roll_min_max, "field 'preRollFullscreen' and method 'onConfigurationChange'");
    target.preRollFullscreen = Utils.castView(view, R.id.pre_roll_min_max, "field 'preRollFullscreen'", ImageView.class);
    fullscreenView = view;
    // The debouncing listener collapses taps that come in quick succession into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onConfigurationChange();
      }
    });
    // Each lookup throws if the view is missing or has another type.
    target.preRollProgressBar = Utils.findRequiredViewAsType(source, R.id.pre_roll_progressBar, "field 'preRollProgressBar'", CustomProgressBar.class);
    target.preRollLogoLayout = Utils.findRequiredViewAsType(source, R.id.pre_roll_logo_layout, "field 'preRollLogoLayout'", LinearLayout.class);
    target.preRollPlaybackControl = Utils.findRequiredViewAsType(source, R.id.pre_roll_playback_control, "field 'preRollPlaybackControl'", RelativeLayout.class);
    target.preRollLayoutLabels = Utils.findRequiredViewAsType(source, R.id.pre_roll_layout_labels, "field 'preRollLayoutLabels'", RelativeLayout.class);
    target.preRollVideoName = Utils.findRequiredViewAsType(source, R.id.pre_roll_name, "field 'preRollVideoName'", TextView.class);
  }

  @Override
  public void unbind() {
    PreRollPlayer target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preRollFullscreen = null;
    target.preRollProgressBar = null;
    target.preRollLogoLayout = null;
    target.preRollPlaybackControl = null;
    target.preRollLayoutLabels = null;
    target.preRollVideoName = null;

    // Removes the click listener so the button no longer refers to the player.
    fullscreenView.setOnClickListener(null);
    fullscreenView = null;
  }
}
