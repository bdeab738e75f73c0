package analytics.tagging

import analytics.BaseMixpanelEvent
import analytics.EventBuilder
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag
import java.util.concurrent.TimeUnit
import util.isClipEvent
import util.isDemoEvent
import util.isDownloadedLabel
import util.streamTypeName

/**
 * Properties for tag menu and timeline actions, taken only from the event and the tag, with no
 * time offsets.
 */
abstract class TagMenuEvent protected constructor(
    private val event: Event,
    private val tag: Tag
) :
    BaseMixpanelEvent() {

    public override fun attachProperties(builder: EventBuilder): EventBuilder {
        builder.addString("TagType", tag.type.key)
        builder.addString("VideoType", event.streamTypeName())
        // Stream type comes from the tag itself and may be null.
        builder.addNullableString("StreamType", tag.streamType, true)
        builder.addEnum("SportType", tag.sportType)
        builder.addEnum("EventType", event.eventType)
        builder.addEnum("Permission", event.permission)
        builder.addString("EventName", event.name)
        builder.addLong("TagTime", TimeUnit.MILLISECONDS.toSeconds(tag.time))
        builder.addBoolean("IsSynced", tag.isSynced)
        // Synced tags send the server timestamp string, while unsynced ones send the number 0.
        if (tag.isSynced) {
            builder.addString("Timestamp", tag.serverTimestamp)
        } else {
            builder.addLong("Timestamp", 0)
        }
        builder.addNullableString(
            "MainBackendId",
            event.mainBackEndId,
            event.eventLabel.isDownloadedLabel || event.isDemoEvent || event.isClipEvent
        )
        return builder
    }
}
