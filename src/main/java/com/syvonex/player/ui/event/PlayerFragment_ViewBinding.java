/*
 * Wires a PlayerFragment to its inflated layout. The constructor looks up each view by id and
 * stores it in a field of the fragment. It attaches click handlers to the close and record buttons
 * and keeps those two views so their handlers can be detached later. unbind clears every field it
 * set and removes both handlers. It may be called once per binding, and the target field records
 * whether it already has been.
 */
package com.syvonex.player.ui.event;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.annotations.presentation.ui.SurfaceAnnotationsView;
import com.syvonex.player.R;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.ui.event.player.PlayerControls;
import com.syvonex.player.view.InterceptableConstraintLayout;

/**
 * Each binding serves a single fragment; a new layout needs a new binding instance.
 */
public class PlayerFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, and unbind checks it to refuse a second
   * call.
   */
  private PlayerFragment target;

  /**
   * cutCloseView and startStopRecordingView are kept only so unbind can remove their click
   * listeners.
   */
  private View cutCloseView;

  private View startStopRecordingView;

  /**
   * Each required lookup throws if its id is absent from source or has the wrong type, so a layout
   * without any one of these views fails here.
   */
  public PlayerFragment_ViewBinding(final PlayerFragment target, View source) {
    this.target = target;

    View view;

    target.adSyvonexPlayer = Utils.findRequiredViewAsType(source, R.id.adPlayer, "field 'adSyvonexPlayer'", SyvonexPlayer.class);
    target.annotationsMenuRoot = Utils.findRequiredViewAsType(source, R.id.annotation_menu_root, "field 'annotationsMenuRoot'", InterceptableConstraintLayout.class);
    target.cutClipPano = Utils.findRequiredViewAsType(source, R.id.cut_clip_pano_view, "field 'alleTorPano'", FrameLayout.class);
    // The view is first found untyped and then cast, so the same object can both fill the field
    // and receive the listener.
    view = Utils.findRequiredView(source, R.id.cut_close, "field 'cutClose' and method 'onCutCloseClicked'");
    target.cutClose = Utils.castView(view, R.id.cut_close, "field 'cutClose'", ImageView.class);
    cutCloseView = view;
    // The debouncing listener ignores a click that arrives in quick succession after another, so
    // onCutCloseClicked is not run twice for one tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCutCloseClicked();
      }
    });
    target.cutProgressBar = Utils.findRequiredViewAsType(source, R.id.cutProgressBar, "field 'cutProgressBar'", ProgressBar.class);
    target.highlightScreenView = Utils.findRequiredViewAsType(source, R.id.highlight_screen_view, "field 'highlightScreenView'", HighlightScreenView.class);
    target.labelCutClip = Utils.findRequiredViewAsType(source, R.id.label_cut_clip, "field 'labelAlleTor'", TextView.class);
    // Looked up without a type, so liveImage is held as a plain View.
    target.liveImage = Utils.findRequiredView(source, R.id.live, "field 'liveImage'");
    target.mocked_view = Utils.findRequiredViewAsType(source, R.id.mocked_view, "field 'mocked_view'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.operationsView = Utils.findRequiredViewAsType(source, R.id.operationView, "field 'operationsView'", OperationsView.class);
    target.syvonexPlayer = Utils.findRequiredViewAsType(source, R.id.player, "field 'syvonexPlayer'", SyvonexPlayer.class);
    target.playerControls = Utils.findRequiredViewAsType(source, R.id.playback_controls, "field 'playerControls'", PlayerControls.class);
    target.preRollRootLayout = Utils.findRequiredViewAsType(source, R.id.pre_roll_root_layout, "field 'preRollRootLayout'", FrameLayout.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progress'", CustomProgressBar.class);
    target.recordCountdown = Utils.findRequiredViewAsType(source, R.id.record_countdown, "field 'recordCountdown'", TextView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.start_stop_recording, "field 'startStopRecording' and method 'onStartStopRecordingClicked'");
    target.startStopRecording = Utils.castView(view, R.id.start_stop_recording, "field 'startStopRecording'", Button.class);
    startStopRecordingView = view;
    // Routes clicks to onStartStopRecordingClicked, debounced in the same way as the close button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onStartStopRecordingClicked();
      }
    });
    target.surfaceAnnotations = Utils.findRequiredViewAsType(source, R.id.surface_annotations, "field 'surfaceAnnotations'", SurfaceAnnotationsView.class);
  }

  @Override
  public void unbind() {
    PlayerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a repeated call throws at the check above before touching
    // views that are already null.
    this.target = null;

    // The fields are nulled so the fragment no longer refers to views of a layout it has released;
    // after this, code on the fragment that reads them, such as QualityMenuFactory.onTagsToggled,
    // would find null.
    target.adSyvonexPlayer = null;
    target.annotationsMenuRoot = null;
    target.cutClipPano = null;
    target.cutClose = null;
    target.cutProgressBar = null;
    target.highlightScreenView = null;
    target.labelCutClip = null;
    target.liveImage = null;
    target.mocked_view = null;
    target.name = null;
    target.operationsView = null;
    target.syvonexPlayer = null;
    target.playerControls = null;
    target.preRollRootLayout = null;
    target.progress = null;
    target.recordCountdown = null;
    target.root = null;
    target.startStopRecording = null;
    target.surfaceAnnotations = null;

    // Both views are always set by the constructor, so they are non-null here on the first unbind.
    cutCloseView.setOnClickListener(null);
    cutCloseView = null;
    startStopRecordingView.setOnClickListener(null);
    startStopRecordingView = null;
  }
}
