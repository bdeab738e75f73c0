/*
 * Connects the empty-state holder's single textMessage field to its TextView, and clears it again
 * in unbind, which throws if it is called a second time.
 */
package com.syvonex.player.ui.clubs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvonex.player.R;

public class ClubsRecyclerViewAdapter$EmptyClubsHolder_ViewBinding implements Unbinder {
    private ClubsRecyclerViewAdapter.EmptyClubsHolder target;

    public ClubsRecyclerViewAdapter$EmptyClubsHolder_ViewBinding(ClubsRecyclerViewAdapter.EmptyClubsHolder target, View source) {
        this.target = target;

        // The lookup throws if text_message is absent from source or is not a TextView.
        target.textMessage = Utils.findRequiredViewAsType(source, R.id.text_message, "field 'textMessage'", TextView.class);
    }

    @Override
    public void unbind() {
        ClubsRecyclerViewAdapter.EmptyClubsHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textMessage = null;
    }
}
