package actions

import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.PersonalClip

/**
 * View of [RenameClipPresenter].
 */
interface RenameListener : ErrorView {
    /** The rename failed; the clip keeps its old name. */
    fun onClipId(clipId: String)

    fun onRenamed(updated: PersonalClip)
}
