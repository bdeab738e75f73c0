/*
 * Tracks per-label refresh times so callers can tell whether a label's data is older than a
 * timeout.
 */
package app.api

import com.syvonex.player.core.presentation.model.EventLabel

interface TimeoutHelper {
    fun resetTimeout(label: EventLabel)
    fun hasTimedOut(label: EventLabel): Boolean
    fun resetTimeouts(list: List<EventLabel>)
    fun recordTime(label: EventLabel)
}
