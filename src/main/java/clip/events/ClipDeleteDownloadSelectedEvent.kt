/*
 * Event for choosing to delete a clip's download, with clip properties only.
 */
package clip.events

import com.syvonex.player.core.presentation.model.PersonalClip

class ClipDeleteDownloadSelectedEvent(clip: PersonalClip) : PersonalClipEvent(clip) {
    override fun getEventName(): String = "ClipDeleteDownload_Selected_UI"
}
