/*
 * Reports the selection of an item in the add-tag list, adding the chosen tag type to the shared
 * add-tag properties.
 */
package analytics.tagging

import analytics.EventBuilder
import analytics.StreamType
import com.syvonex.player.core.presentation.model.Event

class AddTagItemSelectedEvent(
    event: Event,
    streamType: StreamType?,
    tagTime: Long,
    private val tagType: String
) : AddTagEvent(event, streamType, tagTime) {

    public override fun attachProperties(builder: EventBuilder): EventBuilder {
        // TagType goes in first, and super then appends the rest to the same builder and returns
        // it.
        builder.withProperty("TagType", tagType)
        return super.attachProperties(builder)
    }

    override fun getEventName(): String {
        return "AddTagItem_Selected_UI"
    }
}
