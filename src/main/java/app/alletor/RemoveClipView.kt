package app.alletor

import app.player.control.ErrorView

/**
 * What RemoveClipPresenter reports: the removed clip id, a failed removal, and the storage
 * permission prompts a local clip needs.
 */
interface RemoveClipView : ErrorView {
    fun onRemoved(clipId: String)
    fun onRemoveFailed(clipId: String)
    fun showPermissionRationale(clipId: String)
    fun showPermissionDenied()
}
