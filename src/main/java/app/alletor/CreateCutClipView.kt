/*
 * Callbacks a view receives about creating a cut clip, beyond ErrorView.
 */
package app.alletor

import app.player.control.ErrorView

interface CreateCutClipView : ErrorView {
    fun onClipLoaded(cutClipId: String)
    fun onClipLoadFailed()
}
