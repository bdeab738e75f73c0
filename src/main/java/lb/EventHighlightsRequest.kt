package lb

import analytics.BaseMixpanelEvent
import analytics.EventBuilder

/**
 * Sent when a personal highlights feed is pulled to refresh; Source names the screen.
 */
class EventHighlightsRequest(private val source: String) : BaseMixpanelEvent() {
    override fun getEventName(): String = "PersonalHighlights_Refresh_UI"

    override fun attachProperties(builder: EventBuilder): EventBuilder = builder.withProperty("Source", source)
}
