package app.crop.ui

import android.net.Uri
import analytics.EventBuilder
import app.teams.TeamLabel

/**
 * Listener interface, which should be implemented in order to listen events of selecting a logo image.
 */
interface TeamLogoListener {

    /**
     * Notifies listener that image is ready.
     */
    fun onImageReady(uri: Uri, label: TeamLabel, mpPropertyBuilder: EventBuilder?)

    /**
     * Notifies listener that image can't be provided. For example to notify that internal error occured.
     */
    fun onImageError(label: TeamLabel)
}
