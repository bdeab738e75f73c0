/*
 * Event named HighlightFromClips_StartNow_Clicked_UI; attachProperties returns the builder
 * unchanged, adding no properties.
 */
package highlight.analytics

import analytics.BaseMixpanelEvent
import analytics.EventBuilder

class HighlightFromClipsStartNowClicked : BaseMixpanelEvent() {

    override fun getEventName() = "HighlightFromClips_StartNow_Clicked_UI"

    override fun attachProperties(builder: EventBuilder) = builder
}
