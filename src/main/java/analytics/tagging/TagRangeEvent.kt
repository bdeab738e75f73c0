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
 * Properties for actions on an existing tag that has start and end offsets, given in milliseconds.
 */
abstract class TagRangeEvent protected constructor(
    private val event: Event,
    private val tag: Tag,
    private val tagStartTime: Long,
    private val tagEndTime: Long
) :
    BaseMixpanelEvent() {
    public override fun attachProperties(builder: EventBuilder): EventBuilder {
        builder.addString("TagType", tag.type.key)
        builder.addString("VideoType", event.streamTypeName())
        builder.addEnum("SportType", tag.sportType)
        builder.addEnum("EventType", event.eventType)
        builder.addEnum("Permission", event.permission)
        // toSeconds truncates, so 1999 ms is reported as 1.
        builder.addLong("TagTime", TimeUnit.MILLISECONDS.toSeconds(tag.time))
        builder.addLong("TagDuration", TimeUnit.MILLISECONDS.toSeconds(tagEndTime + tagStartTime))
        builder.addLong("TagStartTimeOffset", TimeUnit.MILLISECONDS.toSeconds(tagStartTime))
        builder.addLong("TagEndTimeOffset", TimeUnit.MILLISECONDS.toSeconds(tagEndTime))
        builder.addBoolean("IsSynced", tag.isSynced)
        builder.addString("EventName", event.name)
        // The property type differs by sync state. Synced tags send the server timestamp string,
        // and unsynced ones send the number 0.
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
