/*
 * Reports a generated logo's Uri back to its host, or reports cancellation.
 */
package app.crop.ui

import android.net.Uri

interface TeamLogoCallback {
    fun onLogoGenerated(imageUri: Uri)

    fun onLogoGeneratorCancel()
}
