/*
 * Host operations that avatar presenters call: hide progress, show a bitmap or an error, request
 * permissions, and start activities for a result.
 */
package app.avatar

import android.content.Intent
import android.graphics.Bitmap

interface AvatarSelector {
    fun hideProgress()
    fun showAvatar(bitmap: Bitmap)
    fun showError(message: Int?)
    fun requestPermissions(permissions: Array<String>, reqPermCode: Int)
    fun startActivityForResult(intent: Intent, code: Int)

}
