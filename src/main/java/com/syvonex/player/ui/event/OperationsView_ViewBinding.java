/*
 * Binds OperationsView's controlsList field and routes the exit button's clicks to onExitClicked,
 * and undoes both in unbind. OperationsView creates it through ButterKnife.bind in its constructor
 * and again on re-attach, and calls unbind on detach.
 */
package com.syvonex.player.ui.event;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class OperationsView_ViewBinding implements Unbinder {
    private OperationsView target;

    private View exitView;

    public OperationsView_ViewBinding(final OperationsView target, View source) {
        this.target = target;
        target.controlsList = Utils.findRequiredViewAsType(source, R.id.controls_list, "field 'controlsList'", RecyclerView.class);

        View view;
        // The exit view is found but not stored on the target; only this binding keeps it, so it
        // can remove the listener later.
        view = Utils.findRequiredView(source, R.id.exit, "method 'onExitClicked'");
        this.exitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onExitClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Because a second unbind throws, OperationsView sets its unbinder to null right after
        // calling it.
        OperationsView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.controlsList = null;
        this.exitView.setOnClickListener(null);
        this.exitView = null;
    }
}
