/*
 * Base for analytics events about one existing tag: subclasses give only the name, and
 * attachProperties fills the builder from the tag and its event.
 */
package analytics.tagging

import analytics.BaseMixpanelEvent
import analytics.EventBuilder
import app.events3.EventStore
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag
import java.util.concurrent.TimeUnit

abstract class TagMenuEvent protected constructor(
    private val event: Event,
    private val tag: Tag
) :
    BaseMixpanelEvent() {

    public override fun attachProperties(builder: EventBuilder): EventBuilder {
        builder.withProperty("TagType", tag.type.key)
        builder.withProperty("VideoType", EventStore.streamTypeName(event))
        // Stream type and sport type are taken from the tag, not from the event or a caller
        // argument.
        builder.addNullableString("StreamType", tag.streamType, true)
        builder.withProperty("SportType", tag.sportType)
        builder.withProperty("EventType", event.eventType)
        builder.withProperty("Permission", event.permission)
        builder.withProperty("EventName", event.name)
        // The tag time is in milliseconds and is truncated to whole seconds, so 61999 becomes 61.
        builder.withProperty("TagTime", TimeUnit.MILLISECONDS.toSeconds(tag.time.toLong()))
        builder.withProperty("IsSynced", tag.isSynced)
        // An unsynced tag sends 0 as Timestamp in place of the server timestamp.
        if (tag.isSynced) {
            builder.withProperty("Timestamp", tag.serverTimestamp)
        } else {
            builder.withProperty("Timestamp", 0)
        }
        // Unlike AddTagEvent, this flag leaves out player highlights: it is true only for
        // downloaded, demo or clip events.
        builder.addNullableString(
            "MainBackendId",
            event.mainBackEndId,
            EventStore.isDownloadedLabel(event.eventLabel) || EventStore.isDemoEvent(event) || EventStore.isClipEvent(event)
        )
        return builder
    }
}
