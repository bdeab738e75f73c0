package app.analytics

import app.util.ExceptionLogger
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.syvonex.player.core.presentation.model.PersonalClip
import deeplink2.ShareClipView

/**
 * Passes a shared clip's outcome on to the screen that opened the link, recording a clip that
 * could not be opened with the exception logger.
 */
class ShareClipTracker(
    private val view: ShareClipView,
    private val mixpanel: MixpanelAPI?,
    private val exceptionLogger: ExceptionLogger
) : ShareClipView {

    override fun showClip(personalClip: PersonalClip) {
        view.showClip(personalClip)
    }

    override fun showClipError(clipToken: String) {
        exceptionLogger.logToCrashlytics(IllegalStateException("Can't open shared clip; clipToken = $clipToken"))
        view.showClipError(clipToken)
    }

    override fun showError(error: String?) {
        view.showError(error)
    }
}
