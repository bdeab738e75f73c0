/*
 * Reports a delete choice in a tag menu, using the TagMenuEvent properties under its own name.
 */
package analytics.tagging

import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

class TagMenuDeleteEvent(event: Event, tag: Tag) : TagMenuEvent(event, tag) {
    override fun getEventName(): String {
        return "TagMenuDelete_Clicked_UI"
    }
}
