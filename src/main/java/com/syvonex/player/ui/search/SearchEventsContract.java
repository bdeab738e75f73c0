/*
 * Extends SearchContract with one call that groups events into lists keyed by EventLabel, given a
 * SearchExpansionListener.
 */
package com.syvonex.player.ui.search;

import app.events.SearchExpansionListener;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import java.util.List;
import java.util.Map;

public interface SearchEventsContract extends SearchContract {

    Map<EventLabel, List<Event>> groupEventsByLabel(SearchExpansionListener searchExpansionListener);

}
