/*
 * Drives a CanHub CropImageView placed inside a layout and reports the outcome to a CropCallback.
 * bindView finds the views and registers this object as both the image-load and crop-complete
 * listener, updateUri loads an image and shows the layout, the save click starts an asynchronous
 * crop into a temporary file, and onCropImageComplete passes back the cropped uri or a cancel. The
 * view references and the unbinder are shared state that bindView sets and unbindViews clears.
 * release also drops the callback, so no result is delivered after it.
 */
package com.syvonex.player.ui.createEvent.picker.logopicker

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.crop.ui.CropCallback
import app.util.AppNavigator
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.canhub.cropper.CropImageOptions
import com.canhub.cropper.CropImageView
import com.syvonex.player.R
import di.CommonFactory
import java.io.IOException

class CropperImageManager(
    private val commonFactory: CommonFactory,
    cropperImageView: CropCallback,
    savedInstanceState: Bundle?
) : CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    /**
     * The exception logger is taken from the factory on first use rather than at construction.
     */
    private val presenterLazy = lazy {
        commonFactory.exceptionLogger
    }
    private val presenter by presenterLazy

    private var unbinder: Unbinder? = null

    private var cropImageView: CropImageView? = null

    private var cropLayout: ConstraintLayout? = null

    private var listener: CropCallback? = cropperImageView

    /**
     * These options are applied to the view after each successful image load in
     * onSetImageUriComplete.
     */
    private var cropOptions: CropImageOptions = CropImageOptions().apply {
        fixAspectRatio = true
        cropShape = CropImageView.CropShape.RECTANGLE
    }

    /**
     * Returns the options' custom uri unless it is null or empty. Otherwise it makes a temporary
     * file in the crop cache directory, named with System.nanoTime() and given an extension that
     * matches the compress format (JPEG gives .jpg, PNG gives .png, anything else .webp). An
     * IOException is logged and null is returned.
     */
    private fun createOutputUri(context: Context): Uri? {
        var outputUri: Uri? = cropOptions.customOutputUri
        if (outputUri == null || outputUri == Uri.EMPTY) {
            try {
                val ext =
                    if (cropOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG) ".jpg"
                    else if (cropOptions.outputCompressFormat == Bitmap.CompressFormat.PNG) ".png" else ".webp"
                outputUri = AppNavigator.createTempImageUri(
                    AppNavigator.getCropCacheDir(context),
                    "cropped " + System.nanoTime(),
                    ext
                )
            } catch (e: IOException) {
                presenter.logToCrashlytics(RuntimeException("Failed to create temp file for output image", e))
            }
        }
        return outputUri
    }

    /**
     * Clears any earlier binding first, so listeners are not left on a previous view. The view
     * must contain crop_image_layout, or the !! below throws.
     */
    fun bindView(view: View) {
        unbindViews()

        cropLayout = view.findViewById(R.id.crop_image_layout)
        cropImageView = cropLayout!!.findViewById(R.id.imageCropper)

        // Connects this object's @OnClick handlers to the buttons inside the crop layout.
        unbinder = ButterKnife.bind(this, cropLayout!!)
        cropImageView!!.setOnSetImageUriCompleteListener(this)
        cropImageView!!.setOnCropImageCompleteListener(this)
    }

    fun release() {
        unbindViews()
        listener = null
    }

    /**
     * Detaches both listeners before dropping the references, so the old CropImageView stops
     * calling back into this object.
     */
    fun unbindViews() {
        unbinder?.apply {
            unbind()
            unbinder = null
        }
        cropImageView?.setOnSetImageUriCompleteListener(null)
        cropImageView?.setOnCropImageCompleteListener(null)

        cropImageView = null
        cropLayout = null
    }

    override fun onCropImageComplete(view: CropImageView, result: CropImageView.CropResult) {
        val uri = result.uriContent
        // Results failing result.isSuccessful or lacking a uri are logged and reported as a cancel.
        if (result.isSuccessful && uri != null) {
            listener?.onImageCropped(uri)
        } else {
            // Hides the progress bar that onCropImageClicked turned on, since no result screen
            // follows a failure.
            view.isShowProgressBar = false
            presenter.logToCrashlytics(RuntimeException("Failed to crop image", result.error))
            listener?.onCancel()
        }
    }

    /**
     * Loads the image to crop and shows the cropper layout.
     */
    fun updateUri(uri: Uri) {
        // When no cropper view is bound, the uri is only logged, but the layout is still made
        // visible whenever cropLayout is set.
        if (cropImageView != null) {
            cropImageView!!.setImageUriAsync(uri)
        } else {
            Log.e(
                "CropperImageManager",
                "Configuration failed. CropperView = " + cropImageView + ". Uri = " + uri
            )
        }
        setLayoutVisibility(View.VISIBLE)
    }

    /**
     * Always passes the fixed pair (-1, -1) to func.
     */
    fun withDefaultPair(func: (Pair<Int, Int>) -> Unit) {
        func(DEFAULT_PAIR)
    }

    fun setLayoutVisibility(visibility: Int) {
        cropLayout?.visibility = visibility
    }

    @OnClick(R.id.crop_view_close_btn, R.id.cropper_close_btn)
    fun onCancelClicked() {
        listener?.onCancel()
    }

    @OnClick(R.id.saveButtonEditImageContainer)
    fun onCropImageClicked() {
        // A non-null unbinder means bindView has run and unbindViews has not run since, so
        // cropLayout is set for the !! calls below.
        if (unbinder != null) {
            cropImageView?.isShowProgressBar = true
            val context = cropLayout!!.context
            // If createOutputUri returns null, the crop still starts with a null output uri. The
            // result arrives later in onCropImageComplete.
            cropImageView?.croppedImageAsync(customOutputUri = createOutputUri(context))
            cropLayout!!.visibility = View.VISIBLE
        }
    }

    /**
     * Applies the initial crop rectangle, the fixed aspect ratio and the rotation only after a
     * load without error. Rotation is applied only when initialRotation is 0 or more.
     */
    override fun onSetImageUriComplete(view: CropImageView, uri: Uri, error: Exception?) {
        if (error == null) {
            if (cropOptions.initialCropWindowRectangle != null) {
                view.cropRect = cropOptions.initialCropWindowRectangle
            }
            view.setFixedAspectRatio(cropOptions.fixAspectRatio)
            view.scaleType
            if (cropOptions.initialRotation > -1) {
                view.rotatedDegrees = cropOptions.initialRotation
            }
        }
    }

    companion object {
        private val DEFAULT_PAIR = Pair(-1, -1)
    }
}
