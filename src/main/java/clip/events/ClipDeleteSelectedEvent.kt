/*
 * Event for selecting clip deletion; attachProperties writes Screen first, then delegates for clip
 * type, id and name, returning whatever builder the parent returns.
 */
package clip.events

import analytics.EventBuilder
import analytics.Screen
import com.syvonex.player.core.presentation.model.PersonalClip

class ClipDeleteSelectedEvent(clip: PersonalClip, private val screen: Screen) : PersonalClipEvent(clip) {
    override fun getEventName(): String = "ClipDelete_Selected_UI"

    override fun attachProperties(builder: EventBuilder): EventBuilder {
        builder.withProperty("Screen", screen.screenName)
        return super.attachProperties(builder)
    }
}
