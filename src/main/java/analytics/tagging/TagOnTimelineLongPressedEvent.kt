package analytics.tagging

import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

/**
 * Tag-menu event sent on a long press of a timeline tag.
 */
class TagOnTimelineLongPressedEvent(event: Event, tag: Tag) :
    TagMenuEvent(event, tag) {
    override fun getEventName(): String {
        return "TagOnTimeline_LongPressed_UI"
    }
}
