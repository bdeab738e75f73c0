/*
 * Enum of event statuses, each tied to a lowercase wire string that toString returns, so constants
 * can be concatenated directly, as EventLabelMapper does.
 */
package com.syvonex.player.core.api.model.events

import android.util.Log
import kotlin.text.equals

enum class EventsLabelStatus(val value: String) {
    UPCOMING("upcoming"),
    LIVE("live"),
    MOVING_TO_VOD("moving-to-vod"),
    VOD("vod"),
    INITIALIZING("initializing"),
    UNDEFINED("undefined");

    override fun toString(): String {
        return value
    }

    companion object {
        private const val TAG = "EventsLabelStatus"
        /**
         * Case-insensitive scan, so "LIVE" gives LIVE; null or unknown text logs and returns
         * UNDEFINED, while "undefined" matches without logging.
         */
        fun fromString(value: String?): EventsLabelStatus {
            if (value != null) {
                for (eventLabel in values()) {
                    if (value.equals(eventLabel.value, ignoreCase = true)) {
                        return eventLabel
                    }
                }
            }
            Log.e(TAG, " Undefined EventLabel; eventLabel = $value")
            return UNDEFINED
        }
    }
}
