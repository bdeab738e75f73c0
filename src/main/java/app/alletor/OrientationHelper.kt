package app.alletor

import android.os.Bundle
import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.PersonalClip

/**
 * The view CutClipLoader reports to: the loaded clip with the bundle it was asked with, or which
 * clip was not found or failed to load.
 */
interface OrientationHelper : ErrorView {
    fun onCutClipLoaded(clip: PersonalClip, bundle: Bundle?)
    fun onCutClipNotFound(cutClipId: String)
    fun onCutClipLoadFailed(cutClipId: String)
}
