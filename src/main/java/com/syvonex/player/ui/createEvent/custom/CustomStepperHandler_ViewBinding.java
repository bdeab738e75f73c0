/*
 * Fills CustomStepperHandler's six step views from a root view and clears them again on unbind.
 * Each lookup requires the id to exist and the view to be of the given class, so the details
 * button must be an AppCompatImageView while the other two buttons may be any ImageView. unbind
 * nulls the stored target first and throws IllegalStateException if called again, which is why
 * CustomStepperHandler.unbindViews drops its reference after the first call.
 */
package com.syvonex.player.ui.createEvent.custom;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class CustomStepperHandler_ViewBinding implements Unbinder {
    private CustomStepperHandler target;

    public CustomStepperHandler_ViewBinding(CustomStepperHandler target, View source) {
        this.target = target;

        target.stepButtonSport = Utils.findRequiredViewAsType(source, R.id.step_button_sport, "field 'stepButtonSport'", ImageView.class);
        target.stepButtonType = Utils.findRequiredViewAsType(source, R.id.step_button_type, "field 'stepButtonType'", ImageView.class);
        target.stepButtonDetails = Utils.findRequiredViewAsType(source, R.id.step_button_details, "field 'stepButtonDetails'", AppCompatImageView.class);
        target.stepLabelSport = Utils.findRequiredViewAsType(source, R.id.step_label_sport, "field 'stepLabelSport'", TextView.class);
        target.stepLabelType = Utils.findRequiredViewAsType(source, R.id.step_label_type, "field 'stepLabelType'", TextView.class);
        target.stepLabelDetails = Utils.findRequiredViewAsType(source, R.id.step_label_details, "field 'stepLabelDetails'", TextView.class);
    }

    @Override
    public void unbind() {
        // The local copy keeps the handler reachable for clearing its fields after this.target is
        // set to null.
        CustomStepperHandler localTarget = this.target;
        if (localTarget == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            localTarget.stepButtonSport = null;
            localTarget.stepButtonType = null;
            localTarget.stepButtonDetails = null;
            localTarget.stepLabelSport = null;
            localTarget.stepLabelType = null;
            localTarget.stepLabelDetails = null;
        }
    }
}
