package app.download2;

import com.syvonex.player.core.presentation.model.DownloadingEvent;

/**
 * Receives the summed download progress of one event id.
 */
public interface DownloadCallback {
    void onProgressUpdated(String id, DownloadingEvent downloadingEvent);
}
