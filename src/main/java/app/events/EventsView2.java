/*
 * Screen contract for a labelled event list: the presenter pushes events, search tags, an empty
 * state and refresh-indicator changes into it.
 */
package app.events;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import java.util.List;
import java.util.Set;

import app.player.control.BaseView;

public interface EventsView2<T> extends BaseView<T> {

    /**
     * Receives copies of the cached events for one label, which may be null.
     */
    void showEvents(@Nullable EventLabel eventLabel, @NonNull List<Event> events);

    void showSearchTags(Set<String> tags);

    void showEmptyState();

    /**
     * Ends the pull-to-refresh indicator.
     */
    void stopRefreshing();
}
