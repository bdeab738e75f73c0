/*
 * Pairs one event item with a mutable list of player highlights that starts empty. Both properties
 * can be replaced.
 */
package feature.highlight

import com.syvonex.player.core.presentation.model.player_highlight.PPHEventItem
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight

class EventHighlights(
    var event: PPHEventItem
) {

    var highlights: MutableList<PlayerPersonalHighlight> = mutableListOf()

}
