/*
 * Screen contract for a shared highlight: it gets the highlight with its event or null, or an
 * error carrying the token.
 */
package deeplink2

import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight

interface SharedHighlightView : ErrorView {
    fun showHighlightEvent(playerPersonalHighlight: PlayerPersonalHighlight, eventWithHighlights: Event?)
    fun showShareError(playerHighlightToken: String)
}
