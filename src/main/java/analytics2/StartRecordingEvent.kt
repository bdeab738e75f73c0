/*
 * Analytics event for a start recording click, carrying the shared event properties.
 */
package analytics2

import analytics.StreamType
import com.syvonex.player.core.presentation.model.Event

class StartRecordingEvent(event: Event, streamType: StreamType?) : EventAnalytics(event, streamType) {
    override fun getEventName(): String {
        return "StartRecording_Clicked_UI"
    }
}
