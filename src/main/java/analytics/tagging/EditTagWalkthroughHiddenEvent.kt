/*
 * Reports that an edit-tag walkthrough was hidden, naming which walkthrough it was and whether a
 * tap hid it, along with the TagRangeEvent properties.
 */
package analytics.tagging

import analytics.EditTagAction
import analytics.EventBuilder
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

internal class EditTagWalkthroughHiddenEvent(
    event: Event,
    tag: Tag,
    tagStartTime: Long,
    tagEndTime: Long,
    private val walkthrough: EditTagAction,
    private val isHiddenByTap: Boolean
) : TagRangeEvent(event, tag, tagStartTime, tagEndTime) {

    public override fun attachProperties(builder: EventBuilder): EventBuilder {
        // The EditTagAction object is passed as it is, with no conversion to a string here.
        builder.withProperty("WalkthroughName", walkthrough)
        builder.withProperty("IsHiddenByTap", isHiddenByTap)
        return super.attachProperties(builder)
    }

    override fun getEventName(): String {
        return "EditTagWalkthrough_Hidden_UI"
    }
}
