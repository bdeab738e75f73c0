/*
 * Event for picking an item in the clip list, adding whether it is downloaded.
 */
package clip.events

import analytics.EventBuilder
import com.syvonex.player.core.presentation.model.PersonalClip

class MyClipsItemSelectedEvent(private val isDownloaded: Boolean, clip: PersonalClip) : PersonalClipEvent(clip) {
    override fun getEventName(): String = "MyClipsItem_Selected_UI"

    override fun attachProperties(builder: EventBuilder): EventBuilder {
        // Clip properties are written before IsDownloaded, the reverse of the Screen events, and
        // this builder is returned rather than the parent's result.
        super.attachProperties(builder)
        builder.withProperty("IsDownloaded", isDownloaded)
        return builder
    }
}
