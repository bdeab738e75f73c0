/*
 * Wires EditEventDialog to its inflated layout by looking up each required view, storing it on the
 * dialog's fields, and routing clicks on seven of them to the dialog's single onViewClicked. The
 * constructor does all binding in one pass. unbind() undoes it: it nulls the dialog's fields and
 * detaches every click listener through the views this class kept. The target field doubles as a
 * one-shot guard, so unbind() can succeed only once per binding.
 */
package com.syvonex.player.ui.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syvonex.player.R;

public class EditEventDialog_ViewBinding implements Unbinder {
    private EditEventDialog target;
    /**
     * These seven views also sit in the target's fields, but are kept here as well so unbind() can
     * still reach them to detach their listeners after it has nulled the target's fields.
     */
    private View editView;
    private View addView;
    private View removeView;
    private View endNowView;
    private View okView;
    private View cancelActionView;
    private View yesActionView;

    /**
     * source is the root of the inflated dialog layout. Every lookup is required, so a missing id
     * or a view of the wrong class throws IllegalStateException naming the field. Binding stops at
     * the first failure, leaving the fields bound before it set.
     */
    public EditEventDialog_ViewBinding(final EditEventDialog target, View source) {
        this.target = target;
        target.headerDivider = Utils.findRequiredView(source, R.id.header_divider, "field 'headerDivider'");
        target.sportTypeIcon = Utils.findRequiredViewAsType(source, R.id.sport_type_icon, "field 'sportTypeIcon'", ImageView.class);
        target.eventName = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'eventName'", TextView.class);
        // The view is found untyped first, so the same object serves both the typed field and the
        // listener registration. The description names both uses, so an error for a missing id
        // reports the field and the method.
        View view = Utils.findRequiredView(source, R.id.edit, "field 'edit' and method 'onViewClicked'");
        target.edit = Utils.castView(view, R.id.edit, "field 'edit'", ImageView.class);
        this.editView = view;
        // Each listener forwards the clicked view to the same onViewClicked, so the dialog must
        // tell buttons apart by id. The debouncing base class ignores further clicks on any
        // debounced view until a runnable it posts to the view has run.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.footerDivider = Utils.findRequiredView(source, R.id.footer_divider, "field 'footerDivider'");
        View view2 = Utils.findRequiredView(source, R.id.remove, "field 'remove' and method 'onViewClicked'");
        target.remove = Utils.castView(view2, R.id.remove, "field 'remove'", FloatingActionButton.class);
        this.removeView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.add, "field 'add' and method 'onViewClicked'");
        target.add = Utils.castView(view3, R.id.add, "field 'add'", FloatingActionButton.class);
        this.addView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // Plain display views take no listener and need nothing in unbind() beyond nulling the
        // target field.
        target.textView3 = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'textView3'", TextView.class);
        target.removeLabel = Utils.findRequiredViewAsType(source, R.id.remove_label, "field 'removeLabel'", TextView.class);
        target.addLabel = Utils.findRequiredViewAsType(source, R.id.add_label, "field 'addLabel'", TextView.class);
        target.timeRemainingValue = Utils.findRequiredViewAsType(source, R.id.timeRemainingValue, "field 'timeRemainingValue'", TextView.class);
        View view4 = Utils.findRequiredView(source, R.id.ok, "field 'ok' and method 'onViewClicked'");
        target.ok = Utils.castView(view4, R.id.ok, "field 'ok'", AppCompatButton.class);
        this.okView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        View view5 = Utils.findRequiredView(source, R.id.end_now, "field 'endNow' and method 'onViewClicked'");
        target.endNow = Utils.castView(view5, R.id.end_now, "field 'endNow'", AppCompatButton.class);
        this.endNowView = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // mainContent and secondaryContent are bound as ConstraintLayout; a different container
        // class under either id fails the cast at bind time.
        target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_edit_event_content, "field 'mainContent'", ConstraintLayout.class);
        target.secondaryFooterDivider = Utils.findRequiredView(source, R.id.secondary_footer_divider, "field 'secondaryFooterDivider'");
        View view6 = Utils.findRequiredView(source, R.id.yes_action, "field 'yesAction' and method 'onViewClicked'");
        target.yesAction = Utils.castView(view6, R.id.yes_action, "field 'yesAction'", AppCompatButton.class);
        this.yesActionView = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        View view7 = Utils.findRequiredView(source, R.id.cancel_action, "field 'cancelAction' and method 'onViewClicked'");
        target.cancelAction = Utils.castView(view7, R.id.cancel_action, "field 'cancelAction'", AppCompatButton.class);
        this.cancelActionView = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.secondaryContent = Utils.findRequiredViewAsType(source, R.id.secondary_content, "field 'secondaryContent'", ConstraintLayout.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        // The target is copied to a local and the field is nulled before any clearing. A second
        // unbind() on the same binding therefore throws at once instead of running on an already
        // cleared dialog.
        EditEventDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Every field the constructor set on the dialog is nulled here, the click-bound ones
        // included. A field added to the constructor must also be added to this list.
        target.headerDivider = null;
        target.sportTypeIcon = null;
        target.eventName = null;
        target.edit = null;
        target.footerDivider = null;
        target.remove = null;
        target.add = null;
        target.textView3 = null;
        target.removeLabel = null;
        target.addLabel = null;
        target.timeRemainingValue = null;
        target.ok = null;
        target.endNow = null;
        target.mainContent = null;
        target.secondaryFooterDivider = null;
        target.yesAction = null;
        target.cancelAction = null;
        target.secondaryContent = null;
        // Listeners are removed through the saved views, because the target's fields are already
        // null at this point. Detaching them drops the anonymous listeners' hold on the dialog.
        // Each saved view is then cleared as well.
        this.editView.setOnClickListener(null);
        this.editView = null;
        this.removeView.setOnClickListener(null);
        this.removeView = null;
        this.addView.setOnClickListener(null);
        this.addView = null;
        this.okView.setOnClickListener(null);
        this.okView = null;
        this.endNowView.setOnClickListener(null);
        this.endNowView = null;
        this.yesActionView.setOnClickListener(null);
        this.yesActionView = null;
        this.cancelActionView.setOnClickListener(null);
        this.cancelActionView = null;
    }
}
