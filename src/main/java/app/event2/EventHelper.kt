/*
 * Two event helpers. One forwards a clip ID to the current activity only when it is an
 * EventActivity. The other decides whether playback in a stream type is allowed for an event
 * label.
 */
package app.event2

import app.events3.EventStore
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.event.EventActivity

object EventHelper {
    fun openEventByClip(clipId: String) {
        val activity = SyvonexApplication.getInstance().currentActivity
        if (activity != null && activity is EventActivity) {
            activity.onClipChanged(clipId)
        }
    }

    /**
     * Non-HD playback is always allowed. HD playback is refused for upcoming, team or favorite
     * labels unless the label is also a demo label.
     */
    fun isPlayAllowed(playMode: StreamType, eventLabel: EventLabel): Boolean {
        return StreamType.HD != playMode
                || (!EventStore.isUpcomingLabel(eventLabel) && !EventStore.isTeamLabel(eventLabel)
                && !EventStore.isFavoriteLabel(eventLabel))
                || EventStore.isDemoLabel(eventLabel)
    }
}
