package com.syvonex.player.core.presentation.model

import java.util.ArrayList

/**
 * Tracks the events in a download and the byte counts across them.
 */
class DownloadingEvent {
    private val events: MutableList<Event> = ArrayList<Event>()
    var downloaded: Long = 0

    /**
     * @return total bytes to download
     */
    var total: Long = 0

    /**
     * @param event [Event] to add to downloading process, replacing an equal one.
     */
    fun addOrReplaceEvent(event: Event) {
        // Relies on Event.equals. Removing first keeps one entry per equal event and moves the
        // replaced event to the end.
        if (events.contains(event)) {
            events.remove(event)
        }
        events.add(event)
    }

    /**
     * @param event [Event] to remove from downloading process.
     */
    fun removeEvent(event: Event) {
        events.remove(event)
    }

    /**
     * True when no event has a nonzero downloadId, including when the list is empty.
     */
    fun allDownloaded(): Boolean {
        for (event in events) {
            if (event.downloadId != 0L) {
                return false
            }
        }
        return true
    }

    /**
     * Needs a positive total, so 0 of 0 is not full, while 100 of 100 is.
     */
    fun isFullyDownloaded(): Boolean {
        return total > 0 && total == downloaded
    }

    /**
     * A zero total fails whatever downloaded holds.
     */
    fun isValid(): Boolean {
        return total != 0L && downloaded >= 0
    }

    override fun toString(): String {
        return ("DownloadingEvent{"
                + "events=" + events.size
                + ", downloaded=" + downloaded
                + ", total=" + total
                + "}")
    }
}
