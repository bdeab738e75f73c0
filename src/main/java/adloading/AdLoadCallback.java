package adloading;

import com.syvonex.player.core.presentation.model.ad.Ad;

import java.util.List;

/**
 * Outcome of loading the ads of one event: the loaded ads, or why loading failed.
 */
public interface AdLoadCallback {
    void onAdsLoaded(List<Ad> ads);

    void onAdLoadFailed(String error);
}
