/*
 * Base for analytics events about a tag together with a start and an end offset. Subclasses supply
 * the name and sometimes add extra properties before calling super, which fills the builder from
 * the tag, its event and both offsets. It then returns the same builder.
 */
package analytics.tagging

import analytics.BaseMixpanelEvent
import analytics.EventBuilder
import app.events3.EventStore
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag
import java.util.concurrent.TimeUnit

abstract class TagRangeEvent protected constructor(
    private val event: Event,
    private val tag: Tag,
    private val tagStartTime: Long,
    private val tagEndTime: Long
) :
    BaseMixpanelEvent() {
    public override fun attachProperties(builder: EventBuilder): EventBuilder {
        builder.withProperty("TagType", tag.type.key)
        builder.withProperty("VideoType", EventStore.streamTypeName(event))
        builder.withProperty("SportType", tag.sportType)
        builder.withProperty("EventType", event.eventType)
        builder.withProperty("Permission", event.permission)
        builder.withProperty("TagTime", TimeUnit.MILLISECONDS.toSeconds(tag.time.toLong()))
        // The duration is the sum of the two millisecond offsets, converted to whole seconds: 5000
        // and 10000 give 15.
        builder.withProperty("TagDuration", TimeUnit.MILLISECONDS.toSeconds(tagEndTime + tagStartTime))
        // Each offset is truncated on its own, so offsets of 1500 and 1500 are sent as 1 and 1,
        // while the duration is 3.
        builder.withProperty("TagStartTimeOffset", TimeUnit.MILLISECONDS.toSeconds(tagStartTime))
        builder.withProperty("TagEndTimeOffset", TimeUnit.MILLISECONDS.toSeconds(tagEndTime))
        builder.withProperty("IsSynced", tag.isSynced)
        builder.withProperty("EventName", event.name)
        // Timestamp carries the server timestamp only once the tag is synced; otherwise it is 0.
        if (tag.isSynced) {
            builder.withProperty("Timestamp", tag.serverTimestamp)
        } else {
            builder.withProperty("Timestamp", 0)
        }
        // The flag is true for downloaded, demo or clip events; unlike AddTagEvent, player
        // highlights are not included.
        builder.addNullableString(
            "MainBackendId",
            event.mainBackEndId,
            EventStore.isDownloadedLabel(event.eventLabel) || EventStore.isDemoEvent(event) || EventStore.isClipEvent(event)
        )
        return builder
    }
}
