/*
 * Binds CreateEventActivity's layout fields to views found by id, and sends clicks on the three
 * step buttons to onStepClick. unbind reverses this and can be called only once.
 */
package com.syvonex.player.ui.createEvent;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;
import com.syvonex.player.ui.createEvent.custom.NonSwipeAbleViewPager;

public class CreateEventActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second call is detected.
   */
  private CreateEventActivity target;

  /**
   * The button views are kept so that unbind can detach their listeners.
   */
  private View stepTypeButton;
  private View stepSportButton;
  private View stepDetailsButton;

  public CreateEventActivity_ViewBinding(final CreateEventActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is missing or the view has the wrong type; the message
    // names the field or method.
    target.rootConstraintLayout = Utils.findRequiredViewAsType(source, R.id.activity_create_event, "field 'rootConstraintLayout'", ConstraintLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", NonSwipeAbleViewPager.class);
    view = Utils.findRequiredView(source, R.id.step_button_type, "method 'onStepClick'");
    stepTypeButton = view;
    // The debouncing listener drops rapid repeated clicks. castParam casts the clicked view to
    // ImageView for onStepClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStepClick(Utils.castParam(p0, "doClick", 0, "onStepClick", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.step_button_sport, "method 'onStepClick'");
    stepSportButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStepClick(Utils.castParam(p0, "doClick", 0, "onStepClick", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.step_button_details, "method 'onStepClick'");
    stepDetailsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStepClick(Utils.castParam(p0, "doClick", 0, "onStepClick", 0, ImageView.class));
      }
    });
  }

  @Override
  public void unbind() {
    CreateEventActivity target = this.target;
    // A second call throws instead of clearing the bindings again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootConstraintLayout = null;
    target.toolbar = null;
    target.viewPager = null;

    // Removing the listeners stops the buttons from calling the activity after unbind.
    stepTypeButton.setOnClickListener(null);
    stepTypeButton = null;
    stepSportButton.setOnClickListener(null);
    stepSportButton = null;
    stepDetailsButton.setOnClickListener(null);
    stepDetailsButton = null;
  }
}
