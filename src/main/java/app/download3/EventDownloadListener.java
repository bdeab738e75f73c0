/*
 * Receives the start notice from DownloadController and an onEventFileReady call for each failed
 * task.
 */
package app.download3;

import com.syvonex.player.core.presentation.model.Event;

public interface EventDownloadListener {

    void onEventFileReady(Event event);

    void onEventDownloadStarted(Event event);

}
