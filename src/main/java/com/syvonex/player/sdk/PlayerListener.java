/*
 * Callbacks for player creation, playback state changes, errors, and play or pause events.
 */
package com.syvonex.player.sdk;

import com.google.android.exoplayer2.SimpleExoPlayer;

public interface PlayerListener {
    void onPlayerInitialized(SimpleExoPlayer player);
    void onPlaybackStateChanged(int playerState);
    void onError(Exception e);
    void onPlay();
    void onPause();

}
