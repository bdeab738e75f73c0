/*
 * Base for clip analytics events: the secondary constructor pulls type, id and name from a
 * PersonalClip, and attachProperties writes them for subclasses to extend.
 */
package clip.events

import analytics.Analytics
import analytics.AnalyticsEventType
import analytics.BaseMixpanelEvent
import analytics.EventBuilder
import com.syvonex.player.core.presentation.model.PersonalClip

abstract class PersonalClipEvent(
    private val clipType: AnalyticsEventType?,
    private val contentId: String?,
    private val clipName: String
) : BaseMixpanelEvent() {

    /**
     * The type comes from Analytics.toEventType on the clip's eventLabel, and the clipId is what
     * gets sent as ContentId.
     */
    constructor(clip: PersonalClip): this(Analytics.toEventType(clip.eventLabel), clip.clipId, clip.name)

    override fun attachProperties(builder: EventBuilder): EventBuilder {
        // clipType may be null, in which case typeName is passed on as null.
        builder.withProperty("ClipType", clipType?.typeName)
        builder.withProperty("ContentId", contentId)
        builder.withProperty("ClipName", clipName)

        return builder
    }
}
