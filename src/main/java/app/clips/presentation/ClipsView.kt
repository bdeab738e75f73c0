/*
 * Screen contract for the clips list: shows clips, errors, and loading state keyed by EventLabel.
 */
package app.clips.presentation

import app.player.control.BaseView
import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip

interface ClipsView : ErrorView, BaseView<EventLabel?> {

    fun showClips(clips: List<PersonalClip>)
}
