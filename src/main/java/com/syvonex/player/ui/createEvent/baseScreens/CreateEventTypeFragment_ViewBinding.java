/*
 * Finds the view with id holder in the given root view and assigns it to the type fragment's
 * holderLayout field; any ViewGroup subclass is accepted. unbind clears the field and the stored
 * target, and calling it again throws IllegalStateException.
 */
package com.syvonex.player.ui.createEvent.baseScreens;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public final class CreateEventTypeFragment_ViewBinding implements Unbinder {
    private CreateEventTypeFragment target;

    public CreateEventTypeFragment_ViewBinding(CreateEventTypeFragment target, View source) {
        this.target = target;

        this.target.holderLayout = Utils.findRequiredViewAsType(source, R.id.holder, "field 'holderLayout'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        CreateEventTypeFragment fragment = this.target;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            fragment.holderLayout = null;
        }
    }
}
