/*
 * Receives each label's event count as it loads, plus the ErrorView callbacks.
 */
package app.events;

import com.syvonex.player.core.presentation.model.event.EventsCounter;

import app.player.control.ErrorView;

public interface EventsCounterView extends ErrorView {

	void onCounterUpdated(EventsCounter counter);
}
