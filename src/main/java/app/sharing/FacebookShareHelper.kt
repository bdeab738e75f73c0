/*
 * Opens the Facebook share dialog for a link from a fragment. shareLinkToFacebook wraps the URL in
 * ShareLinkContent, attaches the result callback only when a CallbackManager is given, and lets
 * the SDK pick the dialog mode automatically. TAG holds the object's simple class name.
 */
package app.sharing

import android.net.Uri
import androidx.fragment.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

object FacebookShareHelper {
    private val TAG = this::class.java.simpleName

    fun getTag() = TAG

    fun shareLinkToFacebook(fragment: Fragment, sharedLink: String, callbackManager: CallbackManager?, facebookCallback: FacebookCallback<Sharer.Result>) {
        val shareLinkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(sharedLink))
                .build()

        val shareDialog = ShareDialog(fragment)

        // With no manager the dialog still opens, but facebookCallback is never registered and so
        // receives no result.
        if (callbackManager != null) {
            shareDialog.registerCallback(callbackManager, facebookCallback)
        }

        shareDialog.show(shareLinkContent, ShareDialog.Mode.AUTOMATIC)
    }
}
