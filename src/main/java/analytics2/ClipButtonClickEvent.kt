/*
 * Analytics event for a clip button click, named with a fixed string.
 */
package analytics2

import analytics.StreamType
import com.syvonex.player.core.presentation.model.Event

class ClipButtonClickEvent(event: Event, streamType: StreamType?) : EventAnalytics(event, streamType) {
    override fun getEventName(): String {
        return "ClipButton_Clicked_UI"
    }
}
