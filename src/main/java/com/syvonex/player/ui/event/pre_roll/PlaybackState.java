package com.syvonex.player.ui.event.pre_roll;

public enum PlaybackState {
    /**
     * ERROR is also PreRollPlayer's initial state, before start is called.
     */
    STARTING,
    STARTED,
    STOPPED,
    ENDED,
    ERROR,
}
