package analytics.tagging

import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

/**
 * Tag-menu event sent when a timeline tag is selected.
 */
class TagOnTimelineSelectedEvent(event: Event, tag: Tag) :
    TagMenuEvent(event, tag) {
    override fun getEventName(): String {
        return "TagOnTimeline_Selected_UI"
    }
}
