/*
 * Reports that the tag editor was dismissed, sending the same three changed flags as
 * EditTagApplyEvent plus the TagRangeEvent properties under its own event name.
 */
package analytics.tagging

import analytics.EventBuilder
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

internal class EditTagDismissedEvent(
    event: Event,
    tag: Tag,
    tagStartTime: Long,
    tagEndTime: Long,
    private val isTagTimeChanged: Boolean,
    private val isTagStartTimeChanged: Boolean,
    private val isTagEndTimeChanged: Boolean
) : TagRangeEvent(event, tag, tagStartTime, tagEndTime) {

    public override fun attachProperties(builder: EventBuilder): EventBuilder {
        // The flags are added as given, before super fills in the shared tag and range properties.
        builder.withProperty("TagTimeChanged", isTagTimeChanged)
        builder.withProperty("TagStartTimeOffsetChanged", isTagStartTimeChanged)
        builder.withProperty("TagEndTimeOffsetChanged", isTagEndTimeChanged)
        return super.attachProperties(builder)
    }

    override fun getEventName(): String {
        return "EditTag_Dismissed_UI"
    }
}
