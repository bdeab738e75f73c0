package app.highlights

import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlightsRH
import java.lang.ref.WeakReference

/**
 * Receives the outcome of one highlights request. The error view that request errors go to is
 * held weakly, so a pending request does not keep a closed screen alive.
 */
abstract class WeakErrorViewPresenter(errorView: ErrorView) {
    private val errorViewRef = WeakReference(errorView)

    val errorView: ErrorView?
        get() = errorViewRef.get()

    /** Called once the request is over, whether it succeeded or not. */
    abstract fun onRequestCompleted(requestHolder: PlayerPersonalHighlightsRH)

    /** Called with all highlights stored for the requested event. */
    abstract fun onHighlightsLoaded(
        requestHolder: PlayerPersonalHighlightsRH,
        highlightEventsList: List<PlayerPersonalHighlight>,
    )
}
