/*
 * Connects one LogoGeneratorRecyclerViewAdapter.ImageHolder to its item view by storing the found
 * logo view in the holder's teamLogo field.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

/**
 * Binds the holder's logo view. Unbind clears it and throws if called a second time.
 */
public final class LogoGeneratorRecyclerViewAdapter$ImageHolder_ViewBinding implements Unbinder {
    private LogoGeneratorRecyclerViewAdapter.ImageHolder target;

    public LogoGeneratorRecyclerViewAdapter$ImageHolder_ViewBinding(LogoGeneratorRecyclerViewAdapter.ImageHolder target, View source) {
        this.target = target;

        // The required lookup throws if team_logo_image is missing from source or is not an
        // ImageMergerView.
        target.teamLogo = Utils.findRequiredViewAsType(source, R.id.team_logo_image, "field 'teamLogo'", ImageMergerView.class);
    }

    @Override
    public void unbind() {
        LogoGeneratorRecyclerViewAdapter.ImageHolder holder = this.target;
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the field is what makes a second unbind call throw.
        this.target = null;
        holder.teamLogo = null;
    }
}
