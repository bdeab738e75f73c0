package progress;

/**
 * Told the playback position (ms) on every progress update of the player screen.
 */
public interface ProgressObserver {
    void onProgress(int position);
}
