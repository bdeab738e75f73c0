/*
 * Immutable holder of an ad URL and its time offset, with two marker constants, 0 and -1, for
 * offsets.
 */
package com.syvonex.player.core.presentation.model.ad;

public class Ad {

    public static final long PRE_ROLL = 0;
    public static final long POST_ROLL = -1;

    public final String url;
    public final double timeOffset;

    public Ad(String url, double timeOffset) {
        this.url = url;
        this.timeOffset = timeOffset;
    }
}
