/*
 * Connects a UserClubHolder's five view fields to the views of a joined-club row, and releases
 * them again. The constructor stores each looked-up view in the holder, which ButterKnife.bind
 * finds by the holder's name. unbind nulls the fields and target, so it can run only once.
 */
package com.syvonex.player.ui.clubs;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class ClubsRecyclerViewAdapter$UserClubHolder_ViewBinding implements Unbinder {
    private ClubsRecyclerViewAdapter.UserClubHolder target;

    public ClubsRecyclerViewAdapter$UserClubHolder_ViewBinding(ClubsRecyclerViewAdapter.UserClubHolder target, View source) {
        this.target = target;

        // Every id must exist under source with the stated type, or the lookup throws before the
        // holder is usable.
        target.clubLogo = Utils.findRequiredViewAsType(source, R.id.club_logo, "field 'clubLogo'", ImageView.class);
        target.clubName = Utils.findRequiredViewAsType(source, R.id.club_name, "field 'clubName'", TextView.class);
        target.userStatus = Utils.findRequiredViewAsType(source, R.id.user_status, "field 'userStatus'", TextView.class);
        target.leaveAction = Utils.findRequiredViewAsType(source, R.id.leave_action, "field 'leaveAction'", Button.class);
        target.moveLayout = Utils.findRequiredViewAsType(source, R.id.move_layout, "field 'moveLayout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ClubsRecyclerViewAdapter.UserClubHolder target = this.target;
        // A repeat unbind throws, because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.clubLogo = null;
        target.clubName = null;
        target.userStatus = null;
        target.leaveAction = null;
        target.moveLayout = null;
    }
}
