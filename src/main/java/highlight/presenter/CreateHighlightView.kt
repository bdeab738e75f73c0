package highlight.presenter

import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.PersonalClip

interface CreateHighlightView : ErrorView {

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
