/*
 * A request holder that carries a highlight event, a count, a list position and an error-view
 * presenter.
 */
package com.syvonex.player.core.presentation.model.player_highlight

import app.events.RequestPurpose
import app.highlights.WeakErrorViewPresenter
import com.syvonex.player.core.presentation.model.Event
import java.lang.ref.WeakReference

class PlayerPersonalHighlightsRH(
        purpose: RequestPurpose,
        val highLight: Event,
        val count: Int,
        listener: WeakErrorViewPresenter,
        val positionInList: Int)
    : RequestHolder<RequestPurpose>(purpose) {

    private val callBack = WeakReference(listener)
    /**
     * Read once at construction, so this keeps whatever the weak reference returned at that
     * moment.
     */
    val listener = callBack.get()
}
