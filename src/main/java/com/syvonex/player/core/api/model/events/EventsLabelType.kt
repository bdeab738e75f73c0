/*
 * Enum of the label types "my", "other" and "undefined"; toString returns that lowercase value.
 */
package com.syvonex.player.core.api.model.events

import android.util.Log
import kotlin.text.equals

enum class EventsLabelType(val value: String) {
    MY("my"),
    OTHER("other"),
    UNDEFINED("undefined");

    override fun toString(): String {
        return value
    }

    companion object {
        private const val TAG = "EventLabelType"
        /**
         * Case-insensitive scan, e.g. "Other" → OTHER; null or unmatched input is logged and falls
         * back to UNDEFINED.
         */
        fun fromString(value: String?): EventsLabelType {
            if (value != null) {
                for (eventLabel in values()) {
                    if (value.equals(eventLabel.value, ignoreCase = true)) {
                        return eventLabel
                    }
                }
            }
            Log.e(TAG, " Undefined EventsLabelType; EventsLabelType =$value")
            return UNDEFINED
        }
    }
}
