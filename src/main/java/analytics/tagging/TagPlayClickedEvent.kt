package analytics.tagging

import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

/**
 * Tag-range event sent when tag playback is started.
 */
class TagPlayClickedEvent(
    event: Event,
    tag: Tag,
    tagStartTime: Long,
    tagEndTime: Long
) : TagRangeEvent(event, tag, tagStartTime, tagEndTime) {

    override fun getEventName(): String {
        return "TagPlay_Clicked_UI"
    }
}
