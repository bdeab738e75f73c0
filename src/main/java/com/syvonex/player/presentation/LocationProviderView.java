package com.syvonex.player.presentation;

import android.location.Location;

/**
 * Receives the location fixes {@link LocationPresenter} obtains.
 */
public interface LocationProviderView {
    void showLocation(Location location);
}
