/*
 * Wires the four buttons of the team-logo chooser to SelectTeamLogoManager. Gallery, take photo,
 * create logo and cancel each call one no-argument method on the target through a debounced click
 * listener. The binding keeps each button so unbind can later remove its listener, and unbind may
 * run only once per binding.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public final class SelectTeamLogoManager_ViewBinding implements Unbinder {
    private SelectTeamLogoManager target;

    private View buttonFromGalleryView;
    private View buttonCreateLogoView;
    private View buttonTakePhotoView;
    private View buttonCancelView;

    public SelectTeamLogoManager_ViewBinding(final SelectTeamLogoManager target, View source) {
        this.target = target;

        View view;
        // The quoted text only goes into the error ButterKnife raises when the id is missing from
        // source, and a missing button stops the whole binding.
        view = Utils.findRequiredView(source, R.id.button_from_gallery, "method 'selectFromGallery'");
        this.buttonFromGalleryView = view;
        // DebouncingOnClickListener ignores further clicks, shared across all such listeners,
        // until the main thread's next pass, so a fast double tap calls selectFromGallery once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectFromGallery();
            }
        });

        view = Utils.findRequiredView(source, R.id.button_take_photo, "method 'takePhoto'");
        this.buttonTakePhotoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.takePhoto();
            }
        });

        view = Utils.findRequiredView(source, R.id.button_create_logo, "method 'createLogo'");
        this.buttonCreateLogoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.createLogo();
            }
        });

        view = Utils.findRequiredView(source, R.id.button_cancel, "method 'cancel'");
        this.buttonCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
    }

    @Override
    public void unbind() {
        // Clearing target first makes this null check reject any later unbind call with
        // IllegalStateException.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        this.buttonFromGalleryView.setOnClickListener(null);
        this.buttonFromGalleryView = null;
        this.buttonTakePhotoView.setOnClickListener(null);
        this.buttonTakePhotoView = null;
        this.buttonCreateLogoView.setOnClickListener(null);
        this.buttonCreateLogoView = null;
        this.buttonCancelView.setOnClickListener(null);
        this.buttonCancelView = null;
    }
}
