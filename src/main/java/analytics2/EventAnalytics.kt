/*
 * Base for analytics events about one Event, where subclasses supply only the name.
 * attachProperties adds the stream type plus the event's sport, video type, event type,
 * permission, name and main backend id to the builder, and returns that same builder.
 */
package analytics2

import analytics.BaseMixpanelEvent
import analytics.EventBuilder
import analytics.StreamType
import app.events3.EventStore
import com.syvonex.player.core.presentation.model.Event

abstract class EventAnalytics(private val event: Event, private var streamType: StreamType?) : BaseMixpanelEvent() {
    override fun attachProperties(builder: EventBuilder): EventBuilder {
        val streamTypeName = if (streamType == null) null else streamType!!.value
        builder.addNullableString("StreamType", streamTypeName, true)
        builder.withProperty("SportType", event.sportType)
        builder.withProperty("VideoType", EventStore.streamTypeName(event))
        builder.withProperty("EventType", event.eventType)
        builder.withProperty("Permission", event.permission)
        builder.withProperty("EventName", event.getName())
        // The flag passed here is true only for downloaded, demo or clip events.
        builder.addNullableString("MainBackendId", event.mainBackEndId,
                EventStore.isDownloadedLabel(event.eventLabel) || EventStore.isDemoEvent(event) || EventStore.isClipEvent(event)
        )
        return builder
    }
}
