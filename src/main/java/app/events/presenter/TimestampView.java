/*
 * View that seeks its player to a position in a given stream and can show errors through
 * ErrorView.
 */
package app.events.presenter;

import com.syvonex.player.sdk.StreamType;

import app.player.control.ErrorView;

public interface TimestampView extends ErrorView {

    void seekTo(StreamType playMode, long timestamp);
}
