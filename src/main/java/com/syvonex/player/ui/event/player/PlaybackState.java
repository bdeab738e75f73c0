package com.syvonex.player.ui.event.player;

/**
 * Playback media state states
 */
public enum PlaybackState {
    /**
     * UNDEFINED is the default before playback starts. PlayerState parcels these by ordinal, so
     * their order matters.
     */
    UNDEFINED, PLAYING, PAUSED
}
