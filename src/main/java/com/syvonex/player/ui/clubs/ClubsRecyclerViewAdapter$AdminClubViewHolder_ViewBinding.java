/*
 * Connects an AdminClubViewHolder's six view fields to the views of one admin club row, and later
 * releases them. The constructor looks up each id under source and writes the result into the
 * holder. unbind clears those fields again and sets target to null. ButterKnife.bind in the
 * holder's constructor finds this class by the holder's name.
 */
package com.syvonex.player.ui.clubs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class ClubsRecyclerViewAdapter$AdminClubViewHolder_ViewBinding implements Unbinder {
    private ClubsRecyclerViewAdapter.AdminClubViewHolder target;

    public ClubsRecyclerViewAdapter$AdminClubViewHolder_ViewBinding(ClubsRecyclerViewAdapter.AdminClubViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from source or names a view of another type, so
        // the row layout must contain all six ids.
        target.clubName = Utils.findRequiredViewAsType(source, R.id.club_name, "field 'clubName'", TextView.class);
        target.userStatus = Utils.findRequiredViewAsType(source, R.id.user_status, "field 'userStatus'", TextView.class);
        target.clubLogo = Utils.findRequiredViewAsType(source, R.id.clubLogo, "field 'clubLogo'", ImageView.class);
        target.joinClub = Utils.findRequiredViewAsType(source, R.id.join_club, "field 'joinClub'", ImageView.class);
        target.countOfNotifications = Utils.findRequiredViewAsType(source, R.id.count_of_notifications, "field 'countOfNotifications'", TextView.class);
        // mainLayout is typed only as ViewGroup, so any layout kind carrying move_layout is
        // accepted.
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.move_layout, "field 'mainLayout'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        ClubsRecyclerViewAdapter.AdminClubViewHolder target = this.target;
        // A second unbind throws, because the first call already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.clubName = null;
        target.userStatus = null;
        target.clubLogo = null;
        target.joinClub = null;
        target.countOfNotifications = null;
        target.mainLayout = null;
    }
}
