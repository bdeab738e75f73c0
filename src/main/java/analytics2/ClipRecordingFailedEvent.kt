/*
 * Analytics event for a failed clip recording, carrying the shared event properties.
 */
package analytics2

import analytics.StreamType
import com.syvonex.player.core.presentation.model.Event

class ClipRecordingFailedEvent(event: Event, streamType: StreamType?) : EventAnalytics(event, streamType) {
    override fun getEventName(): String {
        return "ClipRecording_Failed_SE"
    }
}
