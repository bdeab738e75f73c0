/*
 * Receives merged highlight items with the purpose that produced them; loading calls come from
 * BaseView.
 */
package app.events

import app.player.control.BaseView
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.player_highlight.PPHEventItem

interface PlayerHighlightsEventsView: BaseView<EventLabel> {
    fun showHighlights(highlightsList: List<PPHEventItem>, purpose: RequestPurpose)
}
