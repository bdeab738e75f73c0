/*
 * Holds a frame counter, a one-second span in nanoseconds, and a callback of the empty Callback2
 * type supplied through setCallback.
 */
package com.syvonex.player.sdk;

import java.util.concurrent.TimeUnit;

class FrameDispatcher {
    private static final long ONE_SECOND_NANOS = TimeUnit.SECONDS.toNanos(1L);

    private int frameCount = 0;
    private Callback2 callback;

    void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    interface Callback2 {

    }


}
