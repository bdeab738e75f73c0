/*
 * Fills HighlightScreenView's fields with the back image, title, create button, the two guidelines
 * and the embedded settings layout found in the source view, and clears them all on unbind. No
 * click handlers are attached here.
 */
package com.syvonex.player.ui.event;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public final class HighlightScreenView_ViewBinding implements Unbinder {
    private HighlightScreenView target;

    public HighlightScreenView_ViewBinding(HighlightScreenView target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing or the view has a different type, so a failure
        // leaves the earlier fields set and the later ones untouched.
        target.backButtonImage = Utils.findRequiredViewAsType(source, R.id.back_button_image, "field 'backButtonImage'", ImageView.class);
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
        target.createButton = Utils.findRequiredViewAsType(source, R.id.create_button, "field 'createButton'", TextView.class);
        target.leftGuideline = Utils.findRequiredViewAsType(source, R.id.left_guideline, "field 'leftGuideline'", Guideline.class);
        target.rightGuideline = Utils.findRequiredViewAsType(source, R.id.right_guideline, "field 'rightGuideline'", Guideline.class);
        target.highlightSettingsView = Utils.findRequiredViewAsType(source, R.id.highlight_settings_view, "field 'highlightSettingsView'", HighlightSettingsLayout.class);
    }

    @Override
    public void unbind() {
        HighlightScreenView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes a repeated unbind fail fast instead of nulling
        // the fields twice.
        this.target = null;
        target.backButtonImage = null;
        target.titleText = null;
        target.createButton = null;
        target.leftGuideline = null;
        target.rightGuideline = null;
        target.highlightSettingsView = null;
    }
}
