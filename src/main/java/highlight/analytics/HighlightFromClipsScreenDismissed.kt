/*
 * Event named HighlightFromClips_Screen_Dismissed_UI; attachProperties returns the builder
 * unchanged, adding no properties.
 */
package highlight.analytics

import analytics.BaseMixpanelEvent
import analytics.EventBuilder

class HighlightFromClipsScreenDismissed : BaseMixpanelEvent() {

    override fun getEventName() = "HighlightFromClips_Screen_Dismissed_UI"

    override fun attachProperties(builder: EventBuilder) = builder
}
