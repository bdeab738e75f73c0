package tracking

import analytics.BaseMixpanelEvent
import analytics.EventBuilder

/**
 * Sent when the personal highlights tab of the feed is selected. The flag is the navigation
 * payload that opened the tab; tab changes after that report true.
 */
class TabSelectionTracker(private val payload: Boolean) : BaseMixpanelEvent() {
    override fun getEventName(): String = "PersonalHighlightsTab_Selected_UI"

    override fun attachProperties(builder: EventBuilder): EventBuilder = builder.withProperty("Payload", payload)
}
