/*
 * Receives a PlayerPersonalHighlightsRH both when highlights are requested and when they are
 * refreshed.
 */
package highlight.ui

import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlightsRH

interface PersonalHighlightsListener {
    fun onHighlightsRequested(playerPersonalHighlightsRH: PlayerPersonalHighlightsRH)

    fun onHighlightsRefreshed(playerPersonalHighlightsRH: PlayerPersonalHighlightsRH)
}
