/*
 * Binds the list, swipe-refresh container, empty view and powered-by image of EventsListFragment.
 * The base binding class handles its own fields first, and unbind() clears this class's fields
 * before delegating to the base.
 */
package com.syvonex.player.ui.feed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.syvonex.player.R;
import com.syvonex.player.view.DefaultEmptyView;

public class EventsListFragment_ViewBinding extends BaseFeedListFragment_ViewBinding {
    private EventsListFragment target;

    public EventsListFragment_ViewBinding(EventsListFragment target, View source) {
        // The base binding runs first, so a failed lookup there stops binding before these fields
        // are set.
        super(target, source);
        this.target = target;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeContainer, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.main_empty_layout, "field 'emptyLayout'", DefaultEmptyView.class);
        target.poweredBy = Utils.findRequiredViewAsType(source, R.id.powered_by, "field 'poweredBy'", ImageView.class);
    }

    @Override // com.syvonex.player.ui.feed.BaseFeedListFragment_ViewBinding, butterknife.Unbinder
    public void unbind() {
        EventsListFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Only this class's four fields are nulled here. super.unbind() is called last and handles
        // whatever the base binding set up.
        this.target = null;
        target.recyclerView = null;
        target.swipeRefreshLayout = null;
        target.emptyLayout = null;
        target.poweredBy = null;
        super.unbind();
    }
}
