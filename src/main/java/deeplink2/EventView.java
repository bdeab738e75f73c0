/*
 * View contract for showing one event with its intent, segment and clip id, plus loading state.
 */
package deeplink2;

import com.syvonex.player.core.presentation.model.Event;

import app.player.control.ErrorView;

public interface EventView extends ErrorView {
    void showEvent(Event entity, String intent, String segment, String clipId);

    void hideLoading();

    void showLoading();
}
