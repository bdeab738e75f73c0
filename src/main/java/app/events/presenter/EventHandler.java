/*
 * Handlers report whether they accept a stream type, build a source and description for it, and
 * process typed events.
 */
package app.events.presenter;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.sdk.StreamType;

public interface EventHandler<T extends Event> {
    boolean accepts(StreamType type);

    MediaSource createItem(StreamType type);

    String describe(StreamType type);

    void handle(T item);
}
