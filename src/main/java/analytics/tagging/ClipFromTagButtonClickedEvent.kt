/*
 * Reports a click on the clip-from-tag button, sending the TagRangeEvent tag and range properties
 * under its own name.
 */
package analytics.tagging

import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

class ClipFromTagButtonClickedEvent(
    event: Event,
    tag: Tag,
    tagStartTime: Long,
    tagEndTime: Long
) : TagRangeEvent(event, tag, tagStartTime, tagEndTime) {

    override fun getEventName(): String {
        return "ClipFromTagButton_Clicked_UI"
    }
}
