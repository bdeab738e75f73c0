package highlight.presenter

import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.PersonalClip

/**
 * Receives the result of building a highlight from clips: either the clip or an error.
 */
interface CreateHighlightFromClipsView : ErrorView {

    /**
     * Show a error
     */
    fun showError()

    /**
     * Send the created highlight to be displayed
     * @param data the created highlight
     */
    fun showHighlight(data: PersonalClip)
}
