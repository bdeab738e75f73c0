/*
 * Callbacks for showing an event alone or paired with an EventLabel, plus the ErrorView callbacks.
 */
package app.events;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import app.player.control.ErrorView;

public interface EventsView extends ErrorView {

    void showEvent2(Event event);

    void showLabelEvents(Event event, EventLabel label);
}
