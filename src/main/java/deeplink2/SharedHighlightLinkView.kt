/*
 * View callbacks for a generated player highlight share link, or an error naming the highlight
 * whose link could not be produced.
 */
package deeplink2

import app.player.control.ErrorView
import com.syvonex.player.core.api.model.share.ShareLinkEntity
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight

interface SharedHighlightLinkView : ErrorView {

    fun showHighlightLinkError(playerHighlight: PlayerPersonalHighlight)

    fun showHighlightLink(shareLinkEntity: ShareLinkEntity, playerHighlight: PlayerPersonalHighlight)

}
