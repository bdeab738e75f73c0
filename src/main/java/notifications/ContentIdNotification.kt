/*
 * Base analytics event that adds the constructor's content id to the builder under the "ContentId"
 * key and returns that same builder; the subclasses shown here only supply an event name.
 */
package notifications

import analytics.BaseMixpanelEvent
import analytics.EventBuilder

abstract class ContentIdNotification(private val contentId: String) : BaseMixpanelEvent() {

    override fun attachProperties(builder: EventBuilder): EventBuilder {
        builder.withProperty("ContentId", contentId)
        return builder
    }

}
