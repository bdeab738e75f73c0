/*
 * Connects a DefaultItemHolder's seven view fields to the views of a row for a club the user has
 * not joined, and releases them again. The constructor looks up each id under source and stores
 * the result in the holder. unbind clears every field and sets target to null, so it can run only
 * once per instance. ButterKnife.bind in the holder's constructor finds this class by the holder's
 * name.
 */
package com.syvonex.player.ui.clubs;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class ClubsRecyclerViewAdapter$DefaultItemHolder_ViewBinding implements Unbinder {
    private ClubsRecyclerViewAdapter.DefaultItemHolder target;

    public ClubsRecyclerViewAdapter$DefaultItemHolder_ViewBinding(ClubsRecyclerViewAdapter.DefaultItemHolder target, View source) {
        this.target = target;

        target.clubLogo = Utils.findRequiredViewAsType(source, R.id.club_logo, "field 'clubLogo'", ImageView.class);
        target.clubName = Utils.findRequiredViewAsType(source, R.id.club_name, "field 'clubName'", TextView.class);
        // lineDivider is fetched as a plain View with no type check, so any view with this id is
        // accepted.
        target.lineDivider = Utils.findRequiredView(source, R.id.line_divider, "field 'lineDivider'");
        target.joinClub = Utils.findRequiredViewAsType(source, R.id.join_club, "field 'joinClub'", TextView.class);
        target.pendingLabel = Utils.findRequiredViewAsType(source, R.id.pending_label, "field 'pendingLabel'", TextView.class);
        target.moveLayout = Utils.findRequiredViewAsType(source, R.id.move_layout, "field 'moveLayout'", RelativeLayout.class);
        target.distanceLabel = Utils.findRequiredViewAsType(source, R.id.distance_label, "field 'distanceLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        ClubsRecyclerViewAdapter.DefaultItemHolder target = this.target;
        // Calling unbind again throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.clubLogo = null;
        target.clubName = null;
        target.lineDivider = null;
        target.joinClub = null;
        target.pendingLabel = null;
        target.moveLayout = null;
        target.distanceLabel = null;
    }
}
