/*
 * Reports that an edit-tag walkthrough was shown, sending its name with the TagRangeEvent
 * properties; unlike the others, its event name ends in _SE rather than _UI.
 */
package analytics.tagging

import analytics.EditTagAction
import analytics.EventBuilder
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

class EditTagWalkthroughPresentedEvent(
    event: Event,
    tag: Tag,
    tagStartTime: Long,
    tagEndTime: Long,
    private val walkthrough: EditTagAction
) : TagRangeEvent(event, tag, tagStartTime, tagEndTime) {

    public override fun attachProperties(builder: EventBuilder): EventBuilder {
        // The walkthrough is passed as the EditTagAction object itself, with no conversion.
        builder.withProperty("WalkthroughName", walkthrough)
        return super.attachProperties(builder)
    }

    override fun getEventName(): String {
        return "EditTagWalkthrough_Presented_SE"
    }
}
