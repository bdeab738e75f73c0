/*
 * Wires the decline and accept views of the policy screen to the activity's single onViewClicked
 * handler, each through a DebouncingOnClickListener. The view references are kept so that unbind
 * can detach both listeners later. Both views must exist in the source layout when the binding is
 * built. unbind clears the listeners and references, and it may run only once.
 */
package com.syvonex.player.policy;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public final class PolicyScreenActivity_ViewBinding implements Unbinder {
    private PolicyScreenActivity target;

    private View declineView;

    private View acceptView;

    public PolicyScreenActivity_ViewBinding(final PolicyScreenActivity target, View source) {
        this.target = target;

        View view;
        // Butter Knife's findRequiredView fails when the id is absent. The description string
        // names the binding in that error.
        view = Utils.findRequiredView(source, R.id.decline, "method 'onViewClicked'");
        declineView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.accept, "method 'onViewClicked'");
        acceptView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // A null target marks bindings that were already cleared, so a second unbind throws
        // instead of dereferencing the nulled views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        declineView.setOnClickListener(null);
        declineView = null;
        acceptView.setOnClickListener(null);
        acceptView = null;
    }
}
