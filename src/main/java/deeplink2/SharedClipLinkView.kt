/*
 * View callbacks for a generated clip share link, or an error naming the clip it was for.
 */
package deeplink2

import app.player.control.ErrorView
import com.syvonex.player.core.api.model.share.ShareLinkEntity
import com.syvonex.player.core.presentation.model.PersonalClip

interface SharedClipLinkView : ErrorView {

    fun showClipLinkError(clip: PersonalClip)

    fun showClipLink(shareLinkEntity: ShareLinkEntity, clip: PersonalClip)

}
