package app.alletor

import com.syvonex.player.core.presentation.model.PersonalClip

/**
 * The screen behind the clip dialog: told when the dialog removed the clip or the user changed
 * its name, so it can handle the removal or the rename itself.
 */
interface FinalCutClipView {
    fun onClipRemoved(clipId: String)
    fun onClipNameChanged(name: String, clip: PersonalClip)
}
