/*
 * Event named HighlightFromClips_Create_Clicked_UI that carries the clip count, name length and
 * music flag.
 */
package highlight.analytics

import analytics.BaseMixpanelEvent
import analytics.EventBuilder

class HighlightFromClipsCreateClicked(
    private val clipsCount: Int,
    private val withMusic: Boolean,
    private val nameLength: Int
) : BaseMixpanelEvent() {

    override fun attachProperties(builder: EventBuilder): EventBuilder {
        // Both counts are sent as strings, while WithMusic goes in as a Boolean, so the properties
        // have mixed types.
        builder.withProperty("ClipsCount", clipsCount.toString())
        builder.withProperty("NameLength", nameLength.toString())
        builder.withProperty("WithMusic", withMusic)
        return builder
    }

    override fun getEventName() = "HighlightFromClips_Create_Clicked_UI"
}
