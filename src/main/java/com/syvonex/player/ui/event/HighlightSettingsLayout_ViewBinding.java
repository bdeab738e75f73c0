/*
 * Injects the highlight settings controls into HighlightSettingsLayout: the name field with its
 * icon and TextInputLayout, the sound and graphics switches with their icons, and the tip icon and
 * message. It only assigns fields and adds no listeners, so any reaction to the switches or the
 * name input has to be set up by the target after binding. unbind nulls the same nine fields.
 */
package com.syvonex.player.ui.event;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.syvonex.player.R;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;

public final class HighlightSettingsLayout_ViewBinding implements Unbinder {
    private HighlightSettingsLayout target;

    public HighlightSettingsLayout_ViewBinding(HighlightSettingsLayout target, View source) {
        this.target = target;
        target.nameInputImage = Utils.findRequiredViewAsType(source, R.id.name_input_image, "field 'nameInputImage'", ImageView.class);
        // The name field must be the app's CustomEditText and not just any EditText, or the type
        // check fails with the quoted field name.
        target.nameInput = Utils.findRequiredViewAsType(source, R.id.name_input, "field 'nameInput'", CustomEditText.class);
        target.nameInputLayout = Utils.findRequiredViewAsType(source, R.id.name_input_layout, "field 'nameInputLayout'", TextInputLayout.class);
        target.soundImage = Utils.findRequiredViewAsType(source, R.id.sound_image, "field 'soundImage'", ImageView.class);
        target.switchSound = Utils.findRequiredViewAsType(source, R.id.switch_sound, "field 'switchSound'", Switch.class);
        target.graphicImage = Utils.findRequiredViewAsType(source, R.id.graphic_image, "field 'graphicImage'", ImageView.class);
        target.switchGraphics = Utils.findRequiredViewAsType(source, R.id.switch_graphics, "field 'switchGraphics'", Switch.class);
        target.tipImage = Utils.findRequiredViewAsType(source, R.id.tip_image, "field 'tipImage'", ImageView.class);
        target.tipTextMessage = Utils.findRequiredViewAsType(source, R.id.tip_text_message, "field 'tipTextMessage'", TextView.class);
    }

    @Override
    public void unbind() {
        HighlightSettingsLayout target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // After this point the target's bound fields are null, so target code that still runs must
        // not rely on them.
        this.target = null;
        target.nameInputImage = null;
        target.nameInput = null;
        target.nameInputLayout = null;
        target.soundImage = null;
        target.switchSound = null;
        target.graphicImage = null;
        target.switchGraphics = null;
        target.tipImage = null;
        target.tipTextMessage = null;
    }
}
