package com.syvonex.player.ui.feed.clip;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

/** Binds the clip card's views (feed_layout_clips_event_card); every view is required. */
public class ClipsAdapter$CutClipViewHolder_ViewBinding implements Unbinder {
    private ClipsAdapter.CutClipViewHolder target;

    public ClipsAdapter$CutClipViewHolder_ViewBinding(ClipsAdapter.CutClipViewHolder target, View source) {
        this.target = target;

        target.eventInfoLabel = Utils.findRequiredViewAsType(source, R.id.event_info_label, "field 'eventInfoLabel'", TextView.class);
        target.emptyThumbnail = Utils.findRequiredViewAsType(source, R.id.empty_thumbnail, "field 'emptyThumbnail'", ImageView.class);
        target.rootCardView = Utils.findRequiredViewAsType(source, R.id.root_card_view, "field 'rootCardView'", CardView.class);
        target.eventName = Utils.findRequiredViewAsType(source, R.id.event_name, "field 'eventName'", TextView.class);
        target.eventType = Utils.findRequiredViewAsType(source, R.id.event_type, "field 'eventType'", TextView.class);
        target.moreOptionIcon = Utils.findRequiredViewAsType(source, R.id.more_option_icon, "field 'moreOptionIcon'", ImageView.class);
        target.downloadIndicator = Utils.findRequiredViewAsType(source, R.id.vod_downloaded_event, "field 'downloadIndicator'", ImageView.class);
        target.topConstraintLayout = Utils.findRequiredViewAsType(source, R.id.top_constraint, "field 'topConstraintLayout'", ConstraintLayout.class);
        target.downloadingIcon = Utils.findRequiredViewAsType(source, R.id.vod_downloading_event, "field 'downloadingIcon'", ImageView.class);
        target.downloadedSize = Utils.findRequiredViewAsType(source, R.id.downloaded_size, "field 'downloadedSize'", TextView.class);
        target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
        target.play = Utils.findRequiredView(source, R.id.play_icon, "field 'play'");
        target.progress = Utils.findRequiredView(source, R.id.progress_clip_wrapper, "field 'progress'");
        target.progressLayout = Utils.findRequiredView(source, R.id.clip_progress_layout, "field 'progressLayout'");
        target.progressLabel = Utils.findRequiredViewAsType(source, R.id.progress_label, "field 'progressLabel'", TextView.class);
        target.publishHighlightIndicator = Utils.findRequiredViewAsType(source, R.id.published_highlight_indicator, "field 'publishHighlightIndicator'", ImageView.class);
        target.share = Utils.findRequiredViewAsType(source, R.id.share, "field 'share'", ImageView.class);
    }

    @Override
    public void unbind() {
        ClipsAdapter.CutClipViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
