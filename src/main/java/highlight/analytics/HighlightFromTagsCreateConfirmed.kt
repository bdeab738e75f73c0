/*
 * Event named HighlightFromTags_Create_Confirmed_UI, built on EventAnalytics from the given Event,
 * which adds two Boolean flags.
 */
package highlight.analytics

import analytics.EventBuilder
import analytics2.EventAnalytics
import com.syvonex.player.core.presentation.model.Event

class HighlightFromTagsCreateConfirmed(
    event: Event,
    private val nameChanged: Boolean,
    private val withMusic: Boolean
) : EventAnalytics(event, null) {

    override fun getEventName(): String = "HighlightFromTags_Create_Confirmed_UI"

    override fun attachProperties(builder: EventBuilder): EventBuilder {
        builder.withProperty("NameChanged", nameChanged)
        builder.withProperty("WithMusic", withMusic)
        // Own flags go in first, then the base class adds its properties to the same builder.
        return super.attachProperties(builder)
    }

}
