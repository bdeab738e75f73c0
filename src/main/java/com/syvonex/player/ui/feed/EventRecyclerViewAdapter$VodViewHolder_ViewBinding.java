/*
 * Extends the card binding for a VodViewHolder with the score board, downloaded, favorite and
 * downloading icons and the downloaded-size label. The superclass constructor fills the shared
 * card views before these five lookups, and unbind clears the five fields before calling the
 * superclass, which throws if the bindings were already cleared.
 */
package com.syvonex.player.ui.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.syvonex.player.R;

public class EventRecyclerViewAdapter$VodViewHolder_ViewBinding extends EventRecyclerViewAdapter$GeneralViewHolder_ViewBinding {
  private EventRecyclerViewAdapter.VodViewHolder target;

  public EventRecyclerViewAdapter$VodViewHolder_ViewBinding(EventRecyclerViewAdapter.VodViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.vodScoreBoard = Utils.findRequiredViewAsType(source, R.id.vod_score_board, "field 'vodScoreBoard'", TextView.class);
    target.vodDownloadEvent = Utils.findRequiredViewAsType(source, R.id.vod_downloaded_event, "field 'vodDownloadEvent'", ImageView.class);
    target.vodFavoriteEvent = Utils.findRequiredViewAsType(source, R.id.vod_favorite_event, "field 'vodFavoriteEvent'", ImageView.class);
    // The downloading icon and size label are the views the adapter's progress indicator shows,
    // animates and hides.
    target.downloadingIcon = Utils.findRequiredViewAsType(source, R.id.vod_downloading_event, "field 'downloadingIcon'", ImageView.class);
    target.downloadedSize = Utils.findRequiredViewAsType(source, R.id.downloaded_size, "field 'downloadedSize'", TextView.class);
  }

  @Override
  public void unbind() {
    EventRecyclerViewAdapter.VodViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields, so a repeated unbind is refused here.
    this.target = null;

    target.vodScoreBoard = null;
    target.vodDownloadEvent = null;
    target.vodFavoriteEvent = null;
    target.downloadingIcon = null;
    target.downloadedSize = null;

    super.unbind();
  }
}
