/*
 * Binds the logo generator dialog's views into TeamLogoGeneratorManager. It writes the recycler
 * view, the label and both buttons straight into the target's fields, and also routes the two
 * buttons' clicks to onPositiveClick and onNegativeClick. unbind nulls those fields and removes
 * the listeners, so the target must not use them after unbinding.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public final class TeamLogoGeneratorManager_ViewBinding implements Unbinder {
    private TeamLogoGeneratorManager target;

    private View positiveButtonView;
    private View negativeButtonView;

    public TeamLogoGeneratorManager_ViewBinding(final TeamLogoGeneratorManager target, View source) {
        this.target = target;
        // findRequiredViewAsType both requires the view and checks that it is a RecyclerView, and
        // fails with the quoted field name if either check fails.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.icons_recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.logoGeneratorLabel = Utils.findRequiredViewAsType(source, R.id.team_logo_generator_label, "field 'logoGeneratorLabel'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.logo_generator_positive_button, "field 'positiveButton' and method 'onPositiveClick'");
        // castView reuses the view already found for the click listener and only checks its type,
        // so one lookup serves both the field and the handler.
        target.positiveButton = Utils.castView(view, R.id.logo_generator_positive_button, "field 'positiveButton'", Button.class);
        this.positiveButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPositiveClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.logo_generator_negative_button, "field 'negativeButton' and method 'onNegativeClick'");
        target.negativeButton = Utils.castView(view, R.id.logo_generator_negative_button, "field 'negativeButton'", Button.class);
        this.negativeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNegativeClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy lets the target's fields be cleared after this.target has been set to null.
        TeamLogoGeneratorManager target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.recyclerView = null;
        target.logoGeneratorLabel = null;
        target.positiveButton = null;
        target.negativeButton = null;
        this.positiveButtonView.setOnClickListener(null);
        this.positiveButtonView = null;
        this.negativeButtonView.setOnClickListener(null);
        this.negativeButtonView = null;
    }
}
