package com.syvonex.player.sdk;

import com.google.android.exoplayer2.y0_2;

/**
 * Callbacks from the player for setup, state changes, errors, play and pause.
 */
public interface PlayerListener {
    void onPlayerInitialized(y0_2 player);
    void onPlaybackStateChanged(int playerState);
    void onError(Exception e);
    void onPlay();
    void onPause();

}
