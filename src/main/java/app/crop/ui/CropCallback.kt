package app.crop.ui

import android.net.Uri

/**
 * Reports the results of the crop screen.
 */
interface CropCallback {
    fun onCancel()

    /**
     * Gets the Uri of the cropped image when cropping succeeds.
     */
    fun onImageCropped(croppedImageUri: Uri)
}
