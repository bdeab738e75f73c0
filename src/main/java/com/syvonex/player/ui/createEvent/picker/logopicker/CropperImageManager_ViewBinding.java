/*
 * Connects the cropping screen's three buttons to CropperImageManager. The constructor finds each
 * button in the source view and attaches a click listener that calls the target, and unbind
 * removes those listeners again. The OK button triggers onCropImageClicked, while both the back
 * arrow and the cancel button lead to the same onCancelClicked handler.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public final class CropperImageManager_ViewBinding implements Unbinder {
    private CropperImageManager target;

    private View buttonOkView;
    private View backButtonCroppingView;
    private View buttonCancelCroppingView;

    public CropperImageManager_ViewBinding(final CropperImageManager target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an exception naming the quoted method if the layout lacks this
        // id, so the layout must contain all three buttons before binding.
        view = Utils.findRequiredView(source, R.id.button_ok, "method 'onCropImageClicked'");
        this.buttonOkView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCropImageClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.back_button_cropping, "method 'onCancelClicked'");
        this.backButtonCroppingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.button_cancel_cropping, "method 'onCancelClicked'");
        this.buttonCancelCroppingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind call is rejected rather than silently ignored.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Removing each listener drops the listener's reference to the target.
        this.buttonOkView.setOnClickListener(null);
        this.buttonOkView = null;
        this.backButtonCroppingView.setOnClickListener(null);
        this.backButtonCroppingView = null;
        this.buttonCancelCroppingView.setOnClickListener(null);
        this.buttonCancelCroppingView = null;
    }
}
