/*
 * Base for clip editing events that identify a clip by a raw type string, content id and length
 * instead of a PersonalClip.
 */
package clip.events

import analytics.BaseMixpanelEvent
import analytics.EventBuilder

abstract class EditClipBaseEvent(private val clipLength: Int,
                        private val clipType: String,
                        private val contentId: String): BaseMixpanelEvent() {

    override fun attachProperties(builder: EventBuilder): EventBuilder {
        builder.withProperty("ClipType", clipType)
        builder.withProperty("ContentId", contentId)
        // Length is sent as text, so 30 becomes "30".
        builder.withProperty("ClipLength", clipLength.toString())

        return builder
    }
}
