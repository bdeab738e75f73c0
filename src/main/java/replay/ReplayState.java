package replay;

import com.syvonex.player.core.presentation.model.ad.Ad;

import java.util.List;

/**
 * Picks the timed ad that is due at the current playback position. Offsets are percentages of the
 * duration: getProgressRatio gives the milliseconds per percent, and an ad is due once the position
 * reaches offset * ratio. The callback decides whether the ad is played and dropped from the list.
 */
public class ReplayState {

    public interface ReplayCallback {
        void onAdReplay(Ad ad, List<Ad> ads);
    }

    private final List<Ad> ads;
    private final ReplayCallback callback;

    public ReplayState(List<Ad> ads, ReplayCallback callback) {
        this.ads = ads;
        this.callback = callback;
    }

    public double getProgressRatio(long durationMs) {
        return durationMs > 0 ? durationMs / 100.0 : 0;
    }

    public void onPlaybackProgress(int position, long durationMs, double progressRatio) {
        if (durationMs <= 0 || progressRatio <= 0) {
            return;
        }
        for (Ad ad : ads) {
            if (position >= ad.timeOffset * progressRatio) {
                callback.onAdReplay(ad, ads);
                return;
            }
        }
    }
}
