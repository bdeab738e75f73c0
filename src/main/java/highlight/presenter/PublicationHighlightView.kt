package highlight.presenter

import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.PersonalClip

/**
 * Receives the toggled highlight: showPublicationHighlight when the request published it,
 * showPersonalHighlight otherwise.
 */
interface PublicationHighlightView : ErrorView {

    /**
     * Sends the published highlight to be displayed
     * @param highlight the published highlight
     */
    fun showPublicationHighlight(highlight: PersonalClip)

    /**
     * Sends the created highlight to be displayed
     * @param highlight the created highlight
     */
    fun showPersonalHighlight(highlight: PersonalClip)
}
