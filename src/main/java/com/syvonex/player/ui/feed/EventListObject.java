/*
 * Wraps one label's events for display, plus a loading flag. The constructor copies the given
 * list, while setEventList keeps the caller's list as given and turns null into an empty list. The
 * reported size is the event count plus a fixed offset, which reserves extra rows beyond the
 * events.
 */
package com.syvonex.player.ui.feed;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import java.util.ArrayList;
import java.util.List;

public class EventListObject {

    private List<Event>  eventList;
    private final EventLabel label;
    private boolean loading;
    /**
     * Extra rows added to the event count in getSize; the two-argument constructor sets it to 1.
     */
    public final int offset;

    public EventListObject(final List<Event> eventList, EventLabel label) {
        this(eventList, label, 1);
    }

    public EventListObject(final List<Event> eventList, EventLabel label, int offset) {
        this.eventList = new ArrayList<>();
        this.eventList.addAll(eventList);
        this.label = label;

        this.offset = offset;
    }

    public List<Event> getEventList() {
        return eventList;
    }

    public EventLabel getLabel() {
        return label;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Example: three events with the default offset of 1 give 4.
     */
    public int getSize() {
        return eventList.size() + offset;
    }

    public void setEventList(List<Event> objects){
        if(objects==null){
            this.eventList=new ArrayList<>();
        } else {
            this.eventList = objects;
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public String toString() {
        return "ListObject{" +
                "eventList=" + (eventList == null? "NULL" : eventList.size()) +
                ", label=" + label +
                ", isLoading=" + loading +
                '}';
    }
}
