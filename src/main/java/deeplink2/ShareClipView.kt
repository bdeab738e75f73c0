/*
 * View callbacks for showing a fetched shared clip, or an error tied to its token.
 */
package deeplink2

import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.PersonalClip

interface ShareClipView : ErrorView {

    fun showClipError(clipToken: String)

    fun showClip(personalClip: PersonalClip)

}
