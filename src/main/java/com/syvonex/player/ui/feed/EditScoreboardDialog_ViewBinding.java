/*
 * Wires EditScoreboardDialog to its inflated layout by storing each required view on the dialog's
 * fields. Clicks on edit, add_score, ok and later all go to the dialog's single onViewClicked, the
 * same four ids its switch handles. The constructor binds everything in one pass. unbind() nulls
 * those fields and detaches the four listeners, and it can succeed only once per binding.
 */
package com.syvonex.player.ui.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.R;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;

public class EditScoreboardDialog_ViewBinding implements Unbinder {
    private EditScoreboardDialog target;
    /**
     * These keep the four clickable views so unbind() can still remove their listeners after the
     * target's fields are nulled.
     */
    private View addScoreView;
    private View editView;
    private View okView;
    private View laterView;

    /**
     * Every lookup is required. A missing id, or a view that is not the declared class, throws
     * IllegalStateException naming the field, and binding stops at that point.
     */
    public EditScoreboardDialog_ViewBinding(final EditScoreboardDialog target, View source) {
        this.target = target;
        target.headerDivider = Utils.findRequiredView(source, R.id.header_divider, "field 'headerDivider'");
        target.sportTypeIcon = Utils.findRequiredViewAsType(source, R.id.sport_type_icon, "field 'sportTypeIcon'", ImageView.class);
        target.eventName = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'eventName'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.edit, "field 'edit' and method 'onViewClicked'");
        target.edit = Utils.castView(view, R.id.edit, "field 'edit'", ImageView.class);
        this.editView = view;
        // The listener forwards to onViewClicked, which picks the action by the view's id. The
        // debouncing base class ignores further clicks on any debounced view until a runnable it
        // posts to the view has run.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.footerDivider = Utils.findRequiredView(source, R.id.footer_divider, "field 'footerDivider'");
        target.firstTeamLogo = Utils.findRequiredViewAsType(source, R.id.first_team_logo, "field 'firstTeamLogo'", ImageView.class);
        target.firstTeamName = Utils.findRequiredViewAsType(source, R.id.first_team_name, "field 'firstTeamName'", TextView.class);
        target.secondTeamLogo = Utils.findRequiredViewAsType(source, R.id.second_team_logo, "field 'secondTeamLogo'", ImageView.class);
        target.secondTeamName = Utils.findRequiredViewAsType(source, R.id.second_team_name, "field 'secondTeamName'", TextView.class);
        View view2 = Utils.findRequiredView(source, R.id.add_score, "field 'addScore' and method 'onViewClicked'");
        target.addScore = Utils.castView(view2, R.id.add_score, "field 'addScore'", AppCompatButton.class);
        this.addScoreView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.ok, "field 'ok' and method 'onViewClicked'");
        target.ok = Utils.castView(view3, R.id.ok, "field 'ok'", AppCompatButton.class);
        this.okView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.later, "field 'later' and method 'onViewClicked'");
        target.later = Utils.castView(view4, R.id.later, "field 'later'", AppCompatButton.class);
        this.laterView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        target.textView4 = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'textView4'", TextView.class);
        // The score inputs are bound as CustomEditText, so the dialog's invalid marking, which
        // only acts on that class, applies to them.
        target.firstTeamScore = Utils.findRequiredViewAsType(source, R.id.first_team_score, "field 'firstTeamScore'", CustomEditText.class);
        target.secondTeamScore = Utils.findRequiredViewAsType(source, R.id.second_team_score, "field 'secondTeamScore'", CustomEditText.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        // The target is nulled before anything else, so a second unbind() throws at once instead
        // of clearing twice.
        EditScoreboardDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.headerDivider = null;
        target.sportTypeIcon = null;
        target.eventName = null;
        target.edit = null;
        target.footerDivider = null;
        target.firstTeamLogo = null;
        target.firstTeamName = null;
        target.secondTeamLogo = null;
        target.secondTeamName = null;
        target.addScore = null;
        target.ok = null;
        target.later = null;
        target.textView4 = null;
        target.firstTeamScore = null;
        target.secondTeamScore = null;
        // Listeners are detached through the saved views, since the target's fields are already
        // null. Each saved reference is then cleared.
        this.editView.setOnClickListener(null);
        this.editView = null;
        this.addScoreView.setOnClickListener(null);
        this.addScoreView = null;
        this.okView.setOnClickListener(null);
        this.okView = null;
        this.laterView.setOnClickListener(null);
        this.laterView = null;
    }
}
