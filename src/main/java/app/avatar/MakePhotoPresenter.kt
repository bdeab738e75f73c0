/*
 * Takes an avatar photo with the camera. start checks that some app can handle an image-capture
 * intent, then takePhoto points the camera at a file exposed through a FileProvider URI and
 * launches it with PIC_FROM_CAMERA. The host passes the outcome to handleActivityResult. That
 * method either hands the URI to callback, or decodes the file, deletes it through the content
 * resolver and shows the bitmap via AvatarSelector. takePhoto sets photoFile and photoUri before
 * the launch and handleActivityResult reads them afterwards, so the result must reach the same
 * instance.
 */
package app.avatar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import di.CommonFactory
import app.util.AppNavigator
import app.util.BitmapUtils
import app.util.ExceptionLogger
import com.syvonex.player.R
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale

class MakePhotoPresenter @JvmOverloads constructor(
    private val context: Context,
    private val commonFactory: CommonFactory,
    private val avatarSelector: AvatarSelector,
    photoFile: File?
) : AbstractAvatarPresenter() {

    /**
     * Content URI for photoFile, set in init or in takePhoto; handleActivityResult needs it to
     * pass to callback or to delete the captured file.
     */
    private var photoUri: Uri? = null
    /**
     * Passed to AppNavigator.createImageFile only when takePhoto has to create a new file.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    /**
     * When a file is supplied, its URI is built up front, so a result can be handled even if
     * takePhoto is never called on this instance.
     */
    init {
        this.photoFile = photoFile
        photoFile?.let {
            photoUri = FileProvider.getUriForFile(
                context, "com.syvonex.player.provider",
                it.absoluteFile
            )
        }
    }

    private val exceptionLogger: ExceptionLogger = commonFactory.exceptionLogger


    /**
     * Clears the selector's progress indicator before the camera intent is sent.
     */
    private fun launchCapture() {
        avatarSelector.hideProgress()
        takePhoto()
    }

    override fun destroy() {}

    /**
     * Process result from activityResult
     *
     * @param context The Context
     * @param requestCode Request camera = 0x64
     * @param resultCode one of {@link Activity#RESULT_CANCELED} or {@link Activity#RESULT_OK}
     * @param data Intent data. Not used
     * @return true if activity result was processed, otherwise false
     */
    fun handleActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Any other request code returns false so the caller can route it elsewhere; a cancelled
        // capture still returns true.
        if (requestCode == PIC_FROM_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (photoFile != null) {
                    // A set callback takes precedence: it receives the URI, and the file is
                    // neither decoded nor deleted.
                    val cb = callback
                    if (cb != null) {
                        cb.invoke(photoUri!!)
                        return true
                    }
                    val bitmap = BitmapUtils.decodeFile(photoFile!!.absolutePath)
                    // The file is deleted after decoding, so the bitmap is already in memory; a
                    // null bitmap is simply not shown.
                    context.contentResolver.delete(photoUri!!, null, null)
                    bitmap?.let {
                        avatarSelector.showAvatar(it)
                    }
                } else {
                    val exception = IllegalStateException("Can't update user profile image. PhotoFile = null")
                    exceptionLogger.logToCrashlytics(exception)
                }
            } //else ignore
            return true
        }
        return false
    }


    fun takePhoto() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        try {
            // An existing photoFile is reused and a new one is created only when it is null; on
            // IOException a toast is shown and no activity is started.
            photoFile = photoFile ?: AppNavigator.createImageFile(context, dateFormat)
        } catch (ex: IOException) {
            ex.printStackTrace()
            commonFactory.toastFacade.setGravity(R.string.error_impossible_take_photo, 0, 1)
            return
        }
        photoUri = FileProvider.getUriForFile(
            context, "com.syvonex.player.provider",
            photoFile!!.absoluteFile
        )
        // EXTRA_OUTPUT makes the camera write the full image to photoUri instead of returning a
        // thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        avatarSelector.startActivityForResult(intent, PIC_FROM_CAMERA)
    }

    /**
     * Process result from request permission
     *
     * @param requestCode Request code; 0x67 is logged as unexpected
     * @param permissions Not used
     * @param grantResults Not used
     * @return always false
     */
    fun handlePermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        Log.i(TAG, "Permission not needed")
        // Only request code 103 is reported; every code returns false, so the caller keeps looking
        // for another handler.
        if (requestCode == 103) {
            exceptionLogger.logToCrashlytics(IllegalStateException("We don't request permission in MakePhotoPresenter." +
		" Wrong requestCode = $requestCode"))
        }
        return false
    }

    override fun start() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // resolveActivity returns null when no installed app handles ACTION_IMAGE_CAPTURE, and
        // then a toast is shown instead of launching.
        val componentName = intent.resolveActivity(context.packageManager)
        if (componentName == null) {
            commonFactory.toastFacade.setGravity(R.string.error_impossible_perform_action, 1, 1)
        } else {
            launchCapture()
        }
    }

    companion object {
        private const val TAG = "MakePhotoPresenter"
        const val PIC_FROM_CAMERA = 100
    }
}
