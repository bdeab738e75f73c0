package app.alletor

import app.player.control.ErrorView

/**
 * Exactly one of these reports the outcome of a clip creation request.
 */
interface CreateAlleTorView : ErrorView {
    fun onClipLoaded(alleTorId: String)
    fun onClipLoadFailed()
}
