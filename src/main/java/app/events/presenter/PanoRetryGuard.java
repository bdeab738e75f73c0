/*
 * Counts pano failures in persisted preferences and reports them to a PanoStateListener.
 * recordAttempt opens a window at the first stored attempt time. Once more than windowMs has
 * passed since then, it calls reset to clear the stored counters and re-enable pano before
 * counting. start and onConfigurationFailed use the stored attempt count to report exhaustion.
 * destroy drops the listener, so later calls still count but report nothing.
 */
package app.events.presenter;

import app.util.Preferences;
import app.player.control.Lifecycle;
import java.util.concurrent.TimeUnit;

public class PanoRetryGuard implements Lifecycle {
    /**
     * Two days; used when the five-argument constructor gives no window.
     */
    private static final long defaultWindowMs = TimeUnit.DAYS.toMillis(2);
    private final long windowMs;
    private final long retryDelayMs = TimeUnit.MINUTES.toMillis(1);
    private final int maxAttempts;
    private final int minAttempts;
    private final int extraLimit;
    private int attemptCount;
    private long lastTimestamp;
    private boolean blocked = false;
    private PanoStateListener callback;
    private Preferences prefs;

    public PanoRetryGuard(PanoStateListener callback, Preferences prefs, int maxAttempts, int minAttempts, int extraLimit) {
        this(callback, prefs, maxAttempts, minAttempts, extraLimit, defaultWindowMs);
    }

    public PanoRetryGuard(PanoStateListener callback, Preferences prefs, int maxAttempts, int minAttempts, int extraLimit, long windowMs) {
        this.windowMs = windowMs;
        this.callback = callback;
        this.prefs = prefs;
        this.maxAttempts = maxAttempts;
        this.minAttempts = minAttempts;
        this.extraLimit = extraLimit;
        attemptCount = prefs.getRetryCount(0);
        lastTimestamp = System.currentTimeMillis();
        blocked = !prefs.isPanoEnabled(true);
    }

    /**
     * The count includes this call, so with maxAttempts 3 the first three calls forward error and
     * the fourth reports PANO_BLOCKED_FOREVER. When reset runs here it stores a start time of 0,
     * so the following call opens a new window.
     */
    private void recordAttempt(PanoStateListener.PanoError error) {
        long firstAttemptTime = this.prefs.getFirstAttemptTime(-1L);
        if (firstAttemptTime <= 0) {
            this.prefs.setFirstAttemptTime(System.currentTimeMillis());
        } else if (System.currentTimeMillis() - firstAttemptTime > windowMs) {
            this.reset();
        }

        int attempts = this.prefs.getAttemptCount(0) + 1;
        prefs.setAttemptCount(attempts);
        if (this.callback != null) {
            if (attempts > maxAttempts) {
                this.callback.onPanoError(PanoStateListener.PanoError.PANO_BLOCKED_FOREVER);
            } else {
                this.callback.onPanoError(error);
            }
        }
    }
    /**
     * Counts a configuration failure, then signals exhaustion whatever the count.
     */
    public void onConfigurationFailed() {
        recordAttempt(PanoStateListener.PanoError.CONFIGURATION_FAILED);
        if (this.callback != null) {
            this.callback.onRetryExhausted();
        }
    }


    public void block() {
        this.blocked = true;
        this.prefs.setPanoEnabled(false);
    }


    /**
     * With maxAttempts 3, true for stored counts 0 to 2.
     */
    public boolean canRetry() {
        return prefs.getAttemptCount(0) < maxAttempts;
    }

    @Override
    public void destroy() {
        this.callback = null;
    }

    public void reset() {
        this.attemptCount = 0;
        this.prefs.setRetryCount(0);
        this.prefs.setFailureCount(0);
        this.prefs.setAttemptCount(0);
        this.prefs.setPanoEnabled(true);
        this.prefs.setFirstAttemptTime(0L);
        this.blocked = false;
    }

    @Override
    public void start() {
        if (callback != null) {
            if (!canRetry()) {
                callback.onRetryExhausted();
            }
        }
    }

}
