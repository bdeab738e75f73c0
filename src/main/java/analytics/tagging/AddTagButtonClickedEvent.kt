/*
 * Reports a click on the add-tag button, sending the AddTagEvent properties under its own event
 * name.
 */
package analytics.tagging

import analytics.StreamType
import com.syvonex.player.core.presentation.model.Event

class AddTagButtonClickedEvent(event: Event, streamType: StreamType?, tagTime: Long) :
    AddTagEvent(event, streamType, tagTime) {

    override fun getEventName(): String {
        return "AddTagButton_Clicked_UI"
    }
}
