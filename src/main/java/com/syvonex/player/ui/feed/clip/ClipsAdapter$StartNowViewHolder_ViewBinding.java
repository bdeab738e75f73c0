package com.syvonex.player.ui.feed.clip;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

/** Binds the start-now button of layout_start_highlight_from_clips. */
public class ClipsAdapter$StartNowViewHolder_ViewBinding implements Unbinder {
    private ClipsAdapter.StartNowViewHolder target;

    public ClipsAdapter$StartNowViewHolder_ViewBinding(ClipsAdapter.StartNowViewHolder target, View source) {
        this.target = target;

        target.startNow = Utils.findRequiredViewAsType(source, R.id.start_now, "field 'startNow'", AppCompatButton.class);
    }

    @Override
    public void unbind() {
        ClipsAdapter.StartNowViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
