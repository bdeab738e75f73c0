/*
 * Event for selecting a clip download, sending just the inherited clip properties.
 */
package clip.events

import com.syvonex.player.core.presentation.model.PersonalClip

class ClipDownloadSelectedEvent(clip: PersonalClip) : PersonalClipEvent(clip) {
    override fun getEventName(): String = "ClipDownload_Selected_UI"
}
