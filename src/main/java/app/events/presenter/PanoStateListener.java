/*
 * Receives pano error kinds and a signal that no retries remain, from PanoRetryGuard.
 */
package app.events.presenter;

public interface PanoStateListener {

    void onPanoError(PanoError error);

    void onRetryExhausted();

    enum PanoError {
        DROPPED_FRAMES,
        CONFIGURATION_FAILED,
        PANO_BLOCKED_FOREVER,
        PANO_UNAVAILABLE
    }
}
