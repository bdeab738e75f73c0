package app.crop.ui

import android.net.Uri
import androidx.fragment.app.Fragment

/**
 * Host of the crop screen.
 */
interface CropHost {
    /**
     * May return null, so callers must handle a missing fragment.
     */
    fun getFragment(): Fragment?

    fun showImagePicker()

    fun showColorPicker()

    fun showCroppedImage(uri: Uri)
}
