/*
 * Translates between presentation EventLabel values and the status and type strings built from
 * EventsLabelStatus and EventsLabelType. Each label maps forward to one status string plus one
 * type string; the reverse direction from a status string yields a list of labels, since a status
 * alone can't tell "my" labels from "other" ones.
 */
package com.syvonex.player.core.api.model.events

import android.util.Log
import com.syvonex.player.core.presentation.model.EventLabel
import app.util.AppUtils

object EventLabelMapper {
    private const val TAG = "EventsLabelStatus"
    /**
     * Comma-joined wire values, e.g. "live,upcoming"; the reverse lookup compares these strings
     * exactly, so order, spacing and case all count.
     */
    private val LIVE_AND_UPCOMING = EventsLabelStatus.LIVE.toString() + "," + EventsLabelStatus.UPCOMING
    private val LIVE_AND_UPCOMING_AND_INIT = EventsLabelStatus.LIVE.toString() + "," + EventsLabelStatus.UPCOMING + "," + EventsLabelStatus.INITIALIZING

    fun fromEventLabelToStatus(label: EventLabel): String{
        return when (label) {
            // UPCOMING yields "live,upcoming,initializing" here and "my" from
            // fromEventLabelToType, while DISCOVER_LIVE_GAMES yields the same status with "other".
            EventLabel.UPCOMING, EventLabel.DISCOVER_LIVE_GAMES -> LIVE_AND_UPCOMING_AND_INIT
            EventLabel.MY_TEAM, EventLabel.MORE_VIDEOS, EventLabel.PLAYER_PERSONAL_HIGHLIGHTS_EVENTS -> EventsLabelStatus.VOD.toString()
            else -> {
                Log.e(TAG, "Cant map EventLabel to EventLabelStatus; label=$label")
                label.toString()
            }
        }
    }

    fun fromEventLabelToType(label: EventLabel): String{
        return when (label) {
            EventLabel.UPCOMING, EventLabel.MY_TEAM, EventLabel.PLAYER_PERSONAL_HIGHLIGHTS_EVENTS -> EventsLabelType.MY.toString()
            EventLabel.DISCOVER_LIVE_GAMES, EventLabel.MORE_VIDEOS -> EventsLabelType.OTHER.toString()
            else -> {
                Log.e(TAG, "Cant map EventLabel to EventLabelStatus; label=$label")
                label.toString()
            }
        }
    }

    fun fromStatusToEventLabel(eventLabelStatus: String): List<EventLabel> {
        AppUtils.checkNotNull(eventLabelStatus, "Can't parse;  eventLabelStatus == null")
        // Exact match only: "vod" → [MY_TEAM, MORE_VIDEOS], while "upcoming,live" or "VOD" throw.
        return when (eventLabelStatus) {
            LIVE_AND_UPCOMING -> listOf(EventLabel.UPCOMING, EventLabel.DISCOVER_LIVE_GAMES)
            LIVE_AND_UPCOMING_AND_INIT -> listOf(EventLabel.UPCOMING, EventLabel.DISCOVER_LIVE_GAMES)
            EventsLabelStatus.VOD.toString() -> listOf(EventLabel.MY_TEAM, EventLabel.MORE_VIDEOS)
            else -> throw IllegalStateException("Can't parse;  eventLabelStatus = $eventLabelStatus")
        }
    }

    fun fromStatusToEventLabel(label: EventsLabelStatus): EventLabel {
        return when (label) {
            EventsLabelStatus.UPCOMING, EventsLabelStatus.LIVE, EventsLabelStatus.INITIALIZING -> EventLabel.UPCOMING
            EventsLabelStatus.VOD -> EventLabel.MY_TEAM
            // MOVING_TO_VOD and UNDEFINED both log and return UNDEFINED; the else branch covers
            // only UNDEFINED, the one constant not named above.
            EventsLabelStatus.MOVING_TO_VOD -> {
                Log.e(TAG, "Cant map EventLabel to EventLabelStatus; label=$label")
                EventLabel.UNDEFINED
            }
            else -> {
                Log.e(TAG, "Cant map EventLabel to EventLabelStatus; label=$label")
                EventLabel.UNDEFINED
            }
        }
    }
}
