/*
 * Analytics event for a stop recording click, carrying the shared event properties.
 */
package analytics2

import analytics.StreamType
import com.syvonex.player.core.presentation.model.Event

class StopRecordingEvent(event: Event, streamType: StreamType?) : EventAnalytics(event, streamType) {
    override fun getEventName(): String {
        return "StopRecording_Clicked_UI"
    }
}
