/*
 * Finds the sport fragment's RecyclerView in the given root view and assigns it to the fragment's
 * field, failing if the id is missing or the view is not a RecyclerView. unbind clears that field
 * and the stored target, and a second unbind throws IllegalStateException.
 */
package com.syvonex.player.ui.createEvent.baseScreens;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public final class CreateEventSportFragment_ViewBinding implements Unbinder {
    private CreateEventSportFragment target;

    public CreateEventSportFragment_ViewBinding(CreateEventSportFragment target, View source) {
        this.target = target;

        this.target.sportTypeButtonsRecyclerView = Utils.findRequiredViewAsType(source, R.id.sport_type_buttons_list, "field 'sportTypeButtonsRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        CreateEventSportFragment fragment = this.target;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            fragment.sportTypeButtonsRecyclerView = null;
        }
    }
}
