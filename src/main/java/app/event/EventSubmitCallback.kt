package app.event

import app.player.control.ErrorView

/**
 * View of [CreateEventPresenter]: told when the new event was created.
 */
interface EventSubmitCallback : ErrorView {
    fun onEventCreated()
}
