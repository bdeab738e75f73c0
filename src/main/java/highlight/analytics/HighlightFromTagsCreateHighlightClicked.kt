/*
 * Event named HighlightFromTags_CreateHighlight_Clicked_UI, built on EventAnalytics from the given
 * Event and null.
 */
package highlight.analytics

import analytics2.EventAnalytics
import com.syvonex.player.core.presentation.model.Event

class HighlightFromTagsCreateHighlightClicked(event: Event) : EventAnalytics(event, null) {
    override fun getEventName(): String = "HighlightFromTags_CreateHighlight_Clicked_UI"

}
