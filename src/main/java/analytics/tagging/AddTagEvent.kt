/*
 * Base for add-tag analytics events: subclasses supply only the event name, and attachProperties
 * fills the builder from the event, the optional stream type and the tag time, then returns that
 * same builder.
 */
package analytics.tagging

import analytics.BaseMixpanelEvent
import analytics.EventBuilder
import analytics.StreamType
import app.events3.EventStore
import com.syvonex.player.core.presentation.model.Event

abstract class AddTagEvent protected constructor(
    private val event: Event,
    private val streamType: StreamType?,
    private val tagTime: Long
) :
    BaseMixpanelEvent() {
    public override fun attachProperties(builder: EventBuilder): EventBuilder {
        builder.withProperty("VideoType", EventStore.streamTypeName(event))
        builder.addNullableString("StreamType", streamType?.value, true)
        builder.withProperty("SportType", event.sportType)
        builder.withProperty("EventType", event.eventType)
        builder.withProperty("Permission", event.permission)
        builder.withProperty("EventName", event.name)
        // TagTime is sent as the raw Long in text form, with no conversion to seconds as in
        // TagRangeEvent and TagMenuEvent.
        builder.withProperty("TagTime", tagTime.toString())
        // The flag is true when the event has a downloaded label or is a demo, clip or
        // player-highlight event.
        builder.addNullableString(
            "MainBackendId",
            event.mainBackEndId,
            EventStore.isDownloadedLabel(event.eventLabel) || EventStore.isDemoEvent(event) || EventStore.isClipEvent(event) || EventStore.isPlayerHighlight(event)
        )
        return builder
    }
}
