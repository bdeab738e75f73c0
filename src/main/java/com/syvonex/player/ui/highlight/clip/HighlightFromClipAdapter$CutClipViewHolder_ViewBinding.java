package com.syvonex.player.ui.highlight.clip;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

/** Binds the views of one selectable clip (layout_highlight_from_clip_selection); every view is required. */
public class HighlightFromClipAdapter$CutClipViewHolder_ViewBinding implements Unbinder {
    private HighlightFromClipAdapter.CutClipViewHolder target;

    public HighlightFromClipAdapter$CutClipViewHolder_ViewBinding(HighlightFromClipAdapter.CutClipViewHolder target, View source) {
        this.target = target;

        target.layout = Utils.findRequiredViewAsType(source, R.id.root_layout, "field 'layout'", ViewGroup.class);
        target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
        target.eventName = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'eventName'", TextView.class);
        target.eventInfoLabel = Utils.findRequiredViewAsType(source, R.id.event_info_label, "field 'eventInfoLabel'", TextView.class);
        target.positionIndicator = Utils.findRequiredViewAsType(source, R.id.position_indicator, "field 'positionIndicator'", AppCompatTextView.class);
        target.emptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
        target.rootCardView = Utils.findRequiredViewAsType(source, R.id.root_card_view, "field 'rootCardView'", CardView.class);
    }

    @Override
    public void unbind() {
        HighlightFromClipAdapter.CutClipViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
