package app.event

import app.player.control.ErrorView

/**
 * View of [UpdateEventPresenter]: told when the event was updated.
 */
interface EventSubmitListener : ErrorView {
    fun onEventUpdated()
}
