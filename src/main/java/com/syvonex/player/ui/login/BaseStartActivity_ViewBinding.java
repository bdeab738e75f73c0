/*
 * Butter Knife view binding for BaseStartActivity. The constructor looks up four required views in
 * the source view and writes them into the activity's fields, and it routes clicks on the logo
 * image to the activity's logoClicked through a debouncing listener. unbind nulls those fields,
 * detaches the click listener and may run only once per binding.
 */
package com.syvonex.player.ui.login;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.syvonex.player.R;

public class BaseStartActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which marks the binding as cleared.
     */
    private BaseStartActivity target;

    /**
     * Kept only so unbind can detach the click listener it installed.
     */
    private View viewLogoImage;

    public BaseStartActivity_ViewBinding(final BaseStartActivity target, View source) {
        this.target = target;

        View view;
        // Butter Knife throws if the id is missing from the layout or has another type, and the
        // message names the field.
        target.fragmentPlaceholder = Utils.findRequiredViewAsType(source, R.id.fragment_placeholder, "field 'fragmentPlaceholder'", FrameLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
        target.activityStart = Utils.findRequiredViewAsType(source, R.id.activity_start, "field 'activityStart'", ConstraintLayout.class);
        // The logo view is only needed for its click handler, so it is not stored on the activity.
        view = Utils.findRequiredView(source, R.id.logo_image, "method 'logoClicked'");
        viewLogoImage = view;
        // Butter Knife's debouncing listener drops repeat clicks that arrive before the current
        // click has been handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.logoClicked();
            }
        });
    }

    @Override
    public void unbind() {
        BaseStartActivity target = this.target;
        // A second unbind call fails here, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fragmentPlaceholder = null;
        target.toolbar = null;
        target.appBarLayout = null;
        target.activityStart = null;

        viewLogoImage.setOnClickListener(null);
        viewLogoImage = null;
    }
}
