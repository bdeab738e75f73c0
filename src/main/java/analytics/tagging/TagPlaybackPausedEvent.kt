package analytics.tagging

import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag

/**
 * Tag-range event sent when tag playback is paused.
 */
class TagPlaybackPausedEvent(
    event: Event,
    tag: Tag,
    tagStartTime: Long,
    tagEndTime: Long
) : TagRangeEvent(event, tag, tagStartTime, tagEndTime) {

    override fun getEventName(): String {
        return "TagPlayback_Paused_UI"
    }
}
