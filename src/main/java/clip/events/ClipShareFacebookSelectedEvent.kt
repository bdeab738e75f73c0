/*
 * Screen-tagged event for choosing Facebook sharing; properties come from ClipScreenEvent.
 */
package clip.events

import analytics.Screen
import com.syvonex.player.core.presentation.model.PersonalClip

class ClipShareFacebookSelectedEvent(clip: PersonalClip, screen: Screen) : ClipScreenEvent(clip, screen) {
    override fun getEventName(): String = "ClipShareFacebook_Selected_UI"
}
