/*
 * Names the categories an event list can belong to, each with a string value used for display by
 * toString and for lookup by fromString.
 */
package com.syvonex.player.core.presentation.model

import android.util.Log

enum class EventLabel(val value: String) {
    UPCOMING("liveMy"),
    DISCOVER_LIVE_GAMES("liveOther"),
    MY_TEAM("vodMy"),
    MORE_VIDEOS("vodOther"),
    FAVORITE("favorite"),
    DEMO("demo"),
    DOWNLOADED_VIDEOS("downloadedVideos"),
    MY_CLIPS("myClips"),
    CLIPS("clips"),
    REMOTE_CLIPS("remoteClips"),
    PERSONAL_HIGHLIGHT("personalHighlight"),
    PERSONAL_HIGHLIGHT_FROM_CLIPS("personalHighlightFromClips"),
    PLAYER_PERSONAL_HIGHLIGHTS_EVENTS("player_personal_highlights_events"),
    PLAYER_PERSONAL_HIGHLIGHTS("player_personal_highlights"),
    DEMO_DEFAULT("default"),
    DEMO_PERSONAL("personal"),
    DOWNLOAD_FAVORITE("downloaded_favorite"),
    UNDEFINED("undefined");

    /**
     * True only for PERSONAL_HIGHLIGHT, REMOTE_CLIPS and PERSONAL_HIGHLIGHT_FROM_CLIPS; every
     * other label, including UNDEFINED, gives false.
     */
    val isRemote: Boolean
        get() = this == PERSONAL_HIGHLIGHT ||
                 this == REMOTE_CLIPS ||
                 this == PERSONAL_HIGHLIGHT_FROM_CLIPS

    override fun toString(): String {
        return value
    }

    companion object {
        private const val TAG = "EventLabel"

        /**
         * Matches the string against each value ignoring case, so "VODMY" gives MY_TEAM; null or
         * unmatched input logs an error and returns UNDEFINED.
         */
        fun fromString(eventLabel:String?): EventLabel {
            for (iState in values()) {
                if (eventLabel != null && eventLabel.equals(iState.value, ignoreCase = true)) {
                    return iState
                }
            }
            Log.e(TAG, " Undefined EventLabel; eventLabel = $eventLabel")
            return UNDEFINED
        }
    }
}
