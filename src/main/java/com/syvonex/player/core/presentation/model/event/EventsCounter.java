/*
 * Immutable pairing of an event label with the number of events counted under it.
 */
package com.syvonex.player.core.presentation.model.event;

import com.syvonex.player.core.presentation.model.EventLabel;

public class EventsCounter {

    public final EventLabel label;
    public final int eventsCount;

    public EventsCounter(EventLabel label, int eventsCount) {
        this.label = label;
        this.eventsCount = eventsCount;
    }
}
