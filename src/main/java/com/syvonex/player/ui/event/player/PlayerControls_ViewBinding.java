/*
 * Wires PlayerControls to its layout: the constructor looks up each view by id in source and
 * assigns it to the matching field of target, and unbind clears those fields again. Because it
 * writes the fields directly, those fields in PlayerControls must stay non-private, keep their
 * types and stay in this package. Adding a bound view needs an assignment here and a reset in
 * unbind.
 */
package com.syvonex.player.ui.event.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;
import com.syvonex.player.view.Switch;
import com.syvonex.player.view.timeline.SeekBarWithTimelineTags;

public class PlayerControls_ViewBinding implements Unbinder {
  /**
   * Null once unbind has run, which is how a second unbind is detected.
   */
  private PlayerControls target;

  /**
   * Each lookup is required: ButterKnife's Utils.findRequiredViewAsType throws an exception naming
   * the quoted field when the id is missing from source or the view has the wrong type. A layout
   * change to an id or view class therefore fails here, at bind time.
   */
  public PlayerControls_ViewBinding(PlayerControls target, View source) {
    this.target = target;

    // In both bind calls of PlayerControls, source is the PlayerControls itself, so the ids are
    // searched in its inflated layout.
    target.eventLogo = Utils.findRequiredViewAsType(source, R.id.event_logo, "field 'eventLogo'", ImageView.class);
    target.applicationLogo = Utils.findRequiredViewAsType(source, R.id.application_logo, "field 'applicationLogo'", ImageView.class);
    target.logoLayout = Utils.findRequiredViewAsType(source, R.id.logo_layout, "field 'logoLayout'", FrameLayout.class);
    target.saveAndShareProgress = Utils.findRequiredViewAsType(source, R.id.execution_progress, "field 'saveAndShareProgress'", LinearLayout.class);
    target.menuCutClip = Utils.findRequiredViewAsType(source, R.id.menu_cut_clip, "field 'menuAlleTor'", ImageView.class);
    target.modeSwitcher = Utils.findRequiredViewAsType(source, R.id.switch_modes, "field 'modeSwitcher'", Switch.class);
    target.menuIcon = Utils.findRequiredViewAsType(source, R.id.menu_icon, "field 'menuIcon'", ImageView.class);
    target.shareIcon = Utils.findRequiredViewAsType(source, R.id.share_icon, "field 'shareIcon'", ImageView.class);
    target.live = Utils.findRequiredViewAsType(source, R.id.live, "field 'live'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.cutClipLabel = Utils.findRequiredViewAsType(source, R.id.cut_clip_label, "field 'alleTorLabel'", TextView.class);
    target.moveBackward30 = Utils.findRequiredViewAsType(source, R.id.move_backward_30, "field 'moveBackward30'", ImageView.class);
    target.moveBackward = Utils.findRequiredViewAsType(source, R.id.move_backward, "field 'moveBackward'", ImageView.class);
    target.moveForward30 = Utils.findRequiredViewAsType(source, R.id.move_forward_30, "field 'moveForward30'", ImageView.class);
    target.playPause = Utils.findRequiredViewAsType(source, R.id.play_pause, "field 'playPause'", ImageView.class);
    target.moveForward = Utils.findRequiredViewAsType(source, R.id.move_forward, "field 'moveForward'", ImageView.class);
    target.addTag = Utils.findRequiredViewAsType(source, R.id.add_tag, "field 'addTag'", ViewGroup.class);
    target.addTagImage = Utils.findRequiredViewAsType(source, R.id.add_tag_image, "field 'addTagImage'", ImageView.class);
    target.addTagNotification = Utils.findRequiredViewAsType(source, R.id.add_tag_notification, "field 'addTagNotification'", ImageView.class);
    target.minMax = Utils.findRequiredViewAsType(source, R.id.min_max, "field 'minMax'", ImageView.class);
    target.timeLabelProgress = Utils.findRequiredViewAsType(source, R.id.time_label_progress, "field 'timeLabelProgress'", TextView.class);
    target.timeLabelDuration = Utils.findRequiredViewAsType(source, R.id.time_label_duration, "field 'timeLabelDuration'", TextView.class);
    target.controls = Utils.findRequiredViewAsType(source, R.id.controls, "field 'controls'", ConstraintLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", SeekBarWithTimelineTags.class);
    target.bottomControls = Utils.findRequiredViewAsType(source, R.id.bottom_controls, "field 'bottomControls'", ConstraintLayout.class);
    target.createHighlight = Utils.findRequiredViewAsType(source, R.id.create_highlight_button, "field 'createHighlight'", Button.class);
  }

  /**
   * Works once: the target is read and cleared first, so any later call throws. Afterwards every
   * field this class assigned on the former target is null, so PlayerControls code that touches
   * them must run only while bound.
   */
  @Override
  public void unbind() {
    PlayerControls target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.eventLogo = null;
    target.applicationLogo = null;
    target.logoLayout = null;
    target.saveAndShareProgress = null;
    target.menuCutClip = null;
    target.modeSwitcher = null;
    target.menuIcon = null;
    target.shareIcon = null;
    target.live = null;
    target.name = null;
    target.cutClipLabel = null;
    target.moveBackward30 = null;
    target.moveBackward = null;
    target.moveForward30 = null;
    target.playPause = null;
    target.moveForward = null;
    target.addTag = null;
    target.addTagImage = null;
    target.addTagNotification = null;
    target.minMax = null;
    target.timeLabelProgress = null;
    target.timeLabelDuration = null;
    target.controls = null;
    target.progress = null;
    target.bottomControls = null;
    target.createHighlight = null;
  }
}
