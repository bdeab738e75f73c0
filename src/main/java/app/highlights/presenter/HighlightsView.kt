/*
 * View contract: ErrorView plus a switch that shows or hides the highlights section.
 */
package app.highlights.presenter

import app.player.control.ErrorView

interface HighlightsView: ErrorView {
    fun setHighlightsVisible(shouldShowPlayerHighlights: Boolean)
}
