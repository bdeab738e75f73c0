/*
 * Callback for a tap on a single PlayerPersonalHighlight, which receives the clicked item.
 */
package highlight.ui

import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight

interface PersonalHighlightClickListener {
    fun onHighlightClicked(playerPersonalHighlight: PlayerPersonalHighlight)
}
