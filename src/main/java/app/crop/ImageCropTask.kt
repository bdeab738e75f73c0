/*
 * Runs one crop off the main thread: a coroutine on the Default dispatcher crops from sourceUri or
 * from bitmap through CropUtils.Ops, passes the cropped bitmap to downsample, then writes the
 * result to a file on the IO dispatcher. Each outcome becomes a CropResult that deliverOnMain
 * hands to the CropImageView on the Main dispatcher, including a thrown exception and the case
 * with neither source. The view is held only through a WeakReference; when it is gone, the
 * produced bitmap is recycled instead. After startCrop, cancel stops the crop coroutine that
 * startCrop stored in job.
 */
package app.crop

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.canhub.cropper.CropImageView
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Task to crop image async using coroutines from the given cropping params.<br>
 * Crops the image loaded from the uri or the bitmap, resizes the cropped bitmap,
 * saves it to a file and delivers the result to the image view.
 *
 * @see CropUtils.Ops
 */
internal class ImageCropTask(
    private val context: Context,
    /** image view to set result on */
    private val cropImageViewReference: WeakReference<CropImageView>,
    /** the loaded URI of the image (null if loaded from bitmap) */
    private val sourceUri: Uri?,
    /** the loaded bitmap of the image (null if loaded from uri) */
    private val bitmap: Bitmap?,
    private val cropPoints: FloatArray,
    private val degreesRotated: Int,
    private val orgWidth: Int,
    private val orgHeight: Int,
    private val fixAspectRatio: Boolean,
    private val aspectRatioX: Int,
    private val aspectRatioY: Int,
    private val reqWidth: Int,
    private val reqHeight: Int,
    private val flipHorizontally: Boolean,
    private val flipVertically: Boolean,
    private val options: CropImageView.k_2,
    private val saveCompressFormat: Bitmap.CompressFormat,
    private val saveCompressQuality: Int,
    private val customOutputUri: Uri?
) : CoroutineScope {

    /**
     * Starts as the parent Job that coroutineContext reads. startCrop replaces it with the
     * launched child, so cancel then targets that crop coroutine.
     */
    private var job: Job = Job()

    /**
     * Main is the default dispatcher for this scope. startCrop overrides it with Default for the
     * crop work.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Crop image.
     */
    fun startCrop() {
        // The Job returned by launch is stored so cancel reaches this coroutine.
        job = launch(Dispatchers.Default) {

            try {
                // If the coroutine is no longer active when it runs, no work is done and nothing
                // is delivered.
                if (isActive) {
                    val cropResult = when {
                        // A URI source is checked first, so when both sourceUri and bitmap are
                        // set, bitmap is ignored.
                        sourceUri != null -> {
                            CropUtils.Ops.cropFromUri(
                                context,
                                sourceUri,
                                cropPoints,
                                degreesRotated,
                                orgWidth,
                                orgHeight,
                                fixAspectRatio,
                                aspectRatioX,
                                aspectRatioY,
                                reqWidth,
                                reqHeight,
                                flipHorizontally,
                                flipVertically
                            )
                        }
                        bitmap != null -> {
                            CropUtils.Ops.cropFromBitmap(
                                bitmap,
                                cropPoints,
                                degreesRotated,
                                fixAspectRatio,
                                aspectRatioX,
                                aspectRatioY,
                                flipHorizontally,
                                flipVertically
                            )
                        }
                        else -> {
                            // With neither source, the view still receives a result: no bitmap, no
                            // uri, no error, and sampleSize 1.
                            deliverOnMain(
                                CropResult(
                                    bitmap = null,
                                    uri = null,
                                    error = null,
                                    sampleSize = 1
                                )
                            )
                            // Leaves the launch block, so no downsampling or saving happens.
                            return@launch
                        }
                    }

                    // Runs on Default. Its output is both the bitmap that is saved and the bitmap
                    // that is delivered.
                    val resizeResult = CropUtils.Ops.downsample(
                        cropResult.bitmap(),
                        reqWidth,
                        reqHeight,
                        options
                    )

                    // Saving runs on the IO dispatcher within this coroutine. The result is
                    // delivered from there, only after the file is written.
                    withContext(Dispatchers.IO) {
                        // customOutputUri is passed through, and the Uri returned here is the one
                        // the view receives.
                        val uri = CropUtils.Ops.saveBitmap(
                            context,
                            resizeResult,
                            saveCompressFormat,
                            saveCompressQuality,
                            customOutputUri
                        )
                        // sampleSize is taken from the crop step, not from downsample.
                        deliverOnMain(CropResult(
                            bitmap = resizeResult,
                            uri = uri,
                            error = null,
                            sampleSize = cropResult.sampleSize()
                        ))
                    }
                }
            } catch (e: Exception) {
                // An exception from cropping, resizing or saving becomes an error-only result with
                // sampleSize 1. Any bitmap made before the failure is not delivered.
                deliverOnMain(CropResult(bitmap = null, uri = null, error = e, sampleSize = 1))
            }
        }
    }

    /**
     * Switches to Main before touching the view. The result is handed over only if the coroutine
     * is still active and the weak reference still yields a view. Otherwise a non-null bitmap is
     * recycled, because nothing else receives it.
     */
    private suspend fun deliverOnMain(result: CropResult) {
        withContext(Dispatchers.Main) {
            var completeCalled = false
            if (isActive) {
                cropImageViewReference.get()?.let {
                    completeCalled = true
                    it.k(result)
                }
            }

            if (!completeCalled && result.bitmap != null) {
                result.bitmap.recycle()
            }
        }
    }

    /**
     * Cancel the current cropping process.
     */
    fun cancel() {
        // Cancels the stored Job. Once that takes effect, deliverOnMain no longer hands results to
        // the view.
        job.cancel()
    }

    /**
     * Holds one outcome. On success, bitmap and uri are set and error is null. On failure, only
     * error is set. sampleSize is 1 wherever the crop step produced no result.
     */
    data class CropResult(
        val bitmap: Bitmap?,
        val uri: Uri?,
        val error: Exception?,
        val sampleSize: Int
    ) {
        /**
         * The text labels the type as Result, not CropResult.
         */
        override fun toString(): String =
            "Result(bitmap=$bitmap, uri=$uri, error=$error, sampleSize=$sampleSize)"
    }
}
