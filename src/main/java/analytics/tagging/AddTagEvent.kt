package analytics.tagging

import analytics.BaseMixpanelEvent
import analytics.EventBuilder
import analytics.StreamType
import com.syvonex.player.core.presentation.model.Event
import util.isClipEvent
import util.isDemoEvent
import util.isDownloadedLabel
import util.isPlayerHighlight
import util.streamTypeName

/**
 * Shared properties for the add-tag flow, reported before any tag exists, so data comes from the
 * event and the caller's stream type.
 */
abstract class AddTagEvent protected constructor(
    private val event: Event,
    private val streamType: StreamType?,
    private val tagTime: Long
) :
    BaseMixpanelEvent() {
    public override fun attachProperties(builder: EventBuilder): EventBuilder {
        builder.addString("VideoType", event.streamTypeName())
        // Stream type may be null here.
        builder.addNullableString("StreamType", streamType?.value, true)
        builder.addEnum("SportType", event.sportType)
        builder.addEnum("EventType", event.eventType)
        builder.addEnum("Permission", event.permission)
        builder.addString("EventName", event.name)
        // The raw tagTime value is sent as text. Tag-range events convert milliseconds to whole
        // seconds instead.
        builder.addString("TagTime", tagTime.toString())
        builder.addNullableString(
            "MainBackendId",
            event.mainBackEndId,
            event.eventLabel.isDownloadedLabel || event.isDemoEvent || event.isClipEvent || event.isPlayerHighlight
        )
        return builder
    }
}
