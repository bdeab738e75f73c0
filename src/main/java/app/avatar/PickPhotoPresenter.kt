/*
 * Lets the user pick an avatar from the gallery. start either requests WRITE_EXTERNAL_STORAGE with
 * REQUEST_WRITE_STORAGE or opens the gallery at once, and handlePermissionResult opens it on grant
 * or shows an error on denial. The pick is launched with REQUEST_DEFAULT. handleActivityResult
 * gives the chosen URI to callback, or else queries the MediaStore DATA column for a file path,
 * decodes it and passes the bitmap to AvatarSelector. The host must send both permission and
 * activity results to this instance.
 */
package app.avatar

import android.Manifest
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import app.util.BitmapUtils
import com.syvonex.player.R

/**
 * Picks an image from the gallery once WRITE_EXTERNAL_STORAGE is granted, on versions that still grant it.
 */
class PickPhotoPresenter(private val context: Context, private val avatarSelector: AvatarSelector) : AbstractAvatarPresenter() {


    override fun destroy() {}

    fun handleActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Other codes return false; this code returns true even when the pick is cancelled or the
        // lookup fails, so the caller treats the result as consumed.
        if (requestCode == REQUEST_DEFAULT) {
            if (resultCode == Activity.RESULT_OK) {
                val uriImage = data?.data
                val cb = callback
                // The callback gets the URI only when both are non-null; otherwise the code falls
                // through to resolving a file path.
                if (cb != null && uriImage != null) {
                    cb.invoke(uriImage)
                    return true
                }
                val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                val cursor = context.contentResolver.query(uriImage!!, filePathColumn, null, null, null)
                // A null or empty cursor ends handling without showing anything; the cursor is
                // closed on every return path shown.
                if (cursor == null || cursor.count < 1) {
                    cursor?.close()
                    return true
                }
                cursor.moveToFirst()
                // getColumnIndex returns -1 when the provider does not expose DATA, and then no
                // avatar is shown.
                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                if (columnIndex < 0) {
                    cursor.close()
                    return true
                }
                val picturePath = cursor.getString(columnIndex)
                val bitmap = BitmapUtils.decodeFile(picturePath)
                bitmap?.let {
                    avatarSelector.showAvatar(it)
                }
                cursor.close()
            }
            return true
        }
        return false
    }

    /**
     * Open Gallery to select photo
     */
    fun openGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        avatarSelector.startActivityForResult(intent, REQUEST_DEFAULT)
    }

    /**
     * Process result from request permission
     *
     * @param requestCode Request gallery permission = 0x66
     * @param permissions Searched for Manifest.permission.WRITE_EXTERNAL_STORAGE
     * @param grantResults Grant result of each requested permission
     * @return true if the permission result was processed, otherwise false
     */
    fun handlePermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
        if (requestCode == REQUEST_WRITE_STORAGE) {
            // grantResults runs parallel to permissions, so the permission's position indexes its
            // result. For example, permissions [WRITE_EXTERNAL_STORAGE] with grantResults
            // [PERMISSION_DENIED] gives index 0 and shows the error. If the permission is missing
            // (index -1), nothing is shown, but true is still returned.
            val indexWriteStorage = permissions.toList().indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (indexWriteStorage != -1) {
                if (grantResults[indexWriteStorage] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto()
                } else {
                    avatarSelector.showError(R.string.error_impossible_select_photo)
                }
            }
            return true
        }
        return false
    }

    private fun pickPhoto() {
        avatarSelector.hideProgress()
        openGallery()
    }

    /**
     * On API 33 (TIRAMISU) and later the check is skipped and the gallery opens immediately; below
     * that, an ungranted permission defers opening to handlePermissionResult.
     */
    override fun start() {
        //-----------Check permission-------

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            avatarSelector.requestPermissions(arrayOf(WRITE_EXTERNAL_STORAGE), REQUEST_WRITE_STORAGE)
        } else {
            pickPhoto()
        }
    }

    companion object {
        const val REQUEST_DEFAULT = 1
        private const val REQUEST_WRITE_STORAGE = 102
    }
}
