/*
 * Reports an edit choice in a tag menu, with the shared TagMenuEvent properties.
 */
package analytics.tagging

import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

class TagMenuEditEvent(event: Event, tag: Tag) : TagMenuEvent(event, tag) {
    override fun getEventName(): String {
        return "TagMenuEdit_Clicked_UI"
    }
}
