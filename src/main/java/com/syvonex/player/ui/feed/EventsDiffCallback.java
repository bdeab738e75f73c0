/*
 * Tells RecyclerView's DiffUtil how two snapshots of events differ. Two events are the same item
 * when their unique ids match, and the same content when Event.areSame says so. Both lists must be
 * non-null.
 */
package com.syvonex.player.ui.feed;

import androidx.recyclerview.widget.DiffUtil;

import com.syvonex.player.core.presentation.model.Event;

import java.util.List;

import app.util.AppUtils;

public class EventsDiffCallback extends DiffUtil.Callback {

    private final List<Event> newList;
    private final List<Event> oldList;

    /**
     * The lists are held by reference, so they must not change while DiffUtil runs.
     */
    public EventsDiffCallback(final List<Event> oldList, final List<Event> newList) {
        this.oldList = oldList;

        // AppUtils.checkNotNull rejects a null list here, at construction, rather than later
        // inside the size methods.
        AppUtils.checkNotNull(oldList, "List cannot be null");

        this.newList = newList;

        AppUtils.checkNotNull(newList, "List cannot be null");
    }

    // size of the old list
    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    // size of the new list
    @Override
    public int getNewListSize() {
        return newList.size();
    }

    // compares the events with Event.areSame
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final Event oldEvent = oldList.get(oldItemPosition);

        return oldEvent.areSame(newList.get(newItemPosition));
    }

    // compares the unique ids of the events
    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        String oldUniqueId = oldList.get(oldItemPosition).getUniqueId();
        String currentUniqId = newList.get(newItemPosition).getUniqueId();
        // A null unique id on an old event would make this call fail, so every event is expected
        // to carry an id.
        return oldUniqueId.equals(currentUniqId);
    }

}
