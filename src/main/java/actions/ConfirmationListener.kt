package actions

import app.player.control.ErrorView

/**
 * View of [DeleteDownloadPresenter].
 */
interface ConfirmationListener : ErrorView {
    /** The storage permission needs explaining before it is asked for again. */
    fun showDialog(message: String)

    /** The download of the clip was removed. */
    fun onClipIdChanged(clipId: String)

    /** The storage permission was refused. */
    fun onRetry()

    /** Removing the download of the clip failed. */
    fun onClipId2(clipId: String)
}
