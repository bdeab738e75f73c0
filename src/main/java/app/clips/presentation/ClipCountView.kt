/*
 * Screen contract: show a clip count for labels, or show an error.
 */
package app.clips.presentation

import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.EventLabel

interface ClipCountView : ErrorView {

    fun showLabelCount(labels: List<EventLabel>, count: Int)

    fun showError()
}
