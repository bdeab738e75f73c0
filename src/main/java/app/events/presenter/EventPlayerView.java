/*
 * View contract for an event player screen: shows an event, reports player readiness and reset,
 * and inherits error display.
 */
package app.events.presenter;

import com.syvonex.player.core.presentation.model.Event;

import app.player.control.ErrorView;

public interface EventPlayerView extends ErrorView {

    void showEvent(Event event);

    void onPlayerReady();

    void onEventReset();
}
