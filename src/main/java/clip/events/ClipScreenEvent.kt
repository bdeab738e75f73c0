/*
 * Shared base for clip events that also report a screen: it writes the Screen name, then the
 * parent's clip type, id and name.
 */
package clip.events

import analytics.EventBuilder
import analytics.Screen
import com.syvonex.player.core.presentation.model.PersonalClip

abstract class ClipScreenEvent(
    clip: PersonalClip,
    private val screen: Screen
) : PersonalClipEvent(clip) {

    override fun attachProperties(builder: EventBuilder): EventBuilder {
        builder.withProperty("Screen", screen.screenName)
        return super.attachProperties(builder)
    }
}
