/*
 * Shares clips, video files and event highlights through Android send intents and the Branch SDK.
 * For a clip, shareClip asks Branch for a short URL built from a BranchUniversalObject and
 * LinkProperties made from the clip, and on success sends that URL as plain text, optionally
 * limited to one app package, with a toast when no app can take it. shareVideoFile shares a local
 * file through a FileProvider URI in a chooser, while sharePlayerHighlight shows Branch's own
 * share sheet for an event and acts only on its dismissal. The companion checks whether WhatsApp
 * can take plain-text shares.
 */
package app.sharing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.storage.ToastFacade
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.PersonalClip
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import io.branch.referral.util.ShareSheetStyle
import java.io.File

/**
 * Utility class for sharing video/url.
 */
class ShareUtils {
    /**
     * The clip id becomes the canonical identifier and sharedUrl the canonical URL; a null
     * thumbnail path is replaced by an empty string, and the metadata tags the link with action
     * "clipSharing".
     */
    private fun buildBranchObject(sharedUrl: String, clip: PersonalClip): BranchUniversalObject =
            BranchUniversalObject()
                    .setCanonicalIdentifier(clip.clipId)
                    .setCanonicalUrl(sharedUrl)
                    .setTitle(clip.name)
                    .setContentImageUrl(clip.thumbnailPath ?: "")
                    .setContentDescription("Share")
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .setContentMetadata(ContentMetadata().addCustomMetadata("action", "clipSharing"))

    /**
     * On a Branch error nothing is shared and the user sees nothing; only a successful result
     * forwards url.
     */
    private fun onClipLinkGenerated(activity: Activity, toastProvider:ToastFacade, sharingPackage: String?, url: String, error: BranchError?) {
        if (error == null) {
            Log.d("ClipsListFragment", " Deep link generated: url = $url")
            shareUrlLink(activity, toastProvider, url, sharingPackage)
        }
    }

    /**
     * Every platform redirect points at the same sharedUrl, and the Open Graph image and title
     * come from the clip. The escaped dollar sign keeps keys such as "$desktop_url" literal
     * instead of templating them.
     */
    private fun buildLinkProperties(sharedUrl: String, clip: PersonalClip): LinkProperties =
            LinkProperties()
                    .addControlParameter("\$desktop_url", sharedUrl)
                    .addControlParameter("\$ios_url", sharedUrl)
                    .addControlParameter("\$android_url", sharedUrl)
                    .addControlParameter("\$windows_phone_url", sharedUrl)
                    .addControlParameter("\$blackberry_url", sharedUrl)
                    .addControlParameter("\$fire_url", sharedUrl)
                    .addControlParameter("\$og_image_url", clip.thumbnailPath)
                    .addControlParameter("\$og_title", clip.name)

    /**
     * A given package limits resolution to that app. When resolveActivity finds no match,
     * startActivity is skipped, so no ActivityNotFoundException is thrown, and toastProvider gets
     * the no-available-application message instead.
     */
    private fun launchShareIntent(context: Context,  toastProvider:ToastFacade, shareData: String, sharingPackage: String?) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareData)
        shareIntent.type = "text/plain"
        sharingPackage?.let { shareIntent.setPackage(it) }
        if (shareIntent.resolveActivity(context.packageManager) != null) {
            context.startActivity(shareIntent)
        } else {
            toastProvider.setGravity(R.string.cut_clip_sharing_no_available_application, Toast.LENGTH_LONG, 0)
        }
    }

    /**
     * Only forwards to launchShareIntent, with the link as the shared text.
     */
    private fun shareUrlLink(context: Context,  toastProvider:ToastFacade, urlLink: String, sharingPackage: String?) {
        launchShareIntent(context, toastProvider, urlLink, sharingPackage)
    }

    /**
     * A null activity makes the call a no-op; otherwise sharing happens only when Branch invokes
     * the listener with the generated link.
     */
    fun shareClip(activity: Activity?, sharedUrl: String, clip: PersonalClip, toastProvider:ToastFacade, appForSharing: String?) {
        if (activity != null) {
            generateClipLink(activity, sharedUrl, clip) { url, error ->
                onClipLinkGenerated(activity, toastProvider, appForSharing, url, error)
            }
        }
    }

    /**
     * Public so callers can pass their own listener while using the same Branch object and link
     * properties as shareClip.
     */
    fun generateClipLink(activity: Activity, sharedUrl: String, clip: PersonalClip, listener: Branch.BranchLinkCreateListener) {
        buildBranchObject(sharedUrl, clip).generateShortUrl(activity, buildLinkProperties(sharedUrl, clip),
                listener)
    }

    /**
     * sharedUrl is a local file path here. getUriForFile throws IllegalArgumentException when the
     * file lies outside the paths configured for that provider authority.
     */
    fun shareVideoFile(activity: Activity, sharedUrl: String, appForSharing: String? = null) {
        val fileURI = FileProvider.getUriForFile(activity, "com.syvonex.player.provider", File(sharedUrl))

        // Read access is granted both explicitly to that package and through the intent flag, so
        // the receiving app can open the content URI.
        activity.grantUriPermission("com.syvonex.player", fileURI, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val shareIntent = Intent(Intent.ACTION_SEND)
        appForSharing?.let { shareIntent.setPackage(it) }
        shareIntent.type = "video/*"
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileURI)
        // The chooser is shown even when appForSharing is set; in that case the intent resolves
        // only within that package.
        ContextCompat.startActivity(activity, Intent.createChooser(shareIntent, activity.resources.getString(R.string.cut_clip_pop_up_menu_share_video)), null)
    }

    fun sharePlayerHighlight(activity: Activity, event: Event, sharedUrl: String, onShareDialogDismissed : () -> Unit) {

        // The same invite text serves as the Branch content description and as the share sheet
        // message.
        val inviteText = DeepLinksUtils.buildInviteText(activity, event)

        // Unlike a clip link, no content image is set, and the metadata action is
        // "playerHighlightSharing".
        val buo = BranchUniversalObject()
                .setTitle(event.name)
                .setCanonicalIdentifier(event.uniqueId)
                .setCanonicalUrl(sharedUrl)
                .setContentDescription(inviteText)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                .setContentMetadata(ContentMetadata().addCustomMetadata("action", "playerHighlightSharing"))

        // The same redirect set as buildLinkProperties, but without an Open Graph image.
        val linkProperties = LinkProperties()
                .addControlParameter("\$desktop_url", sharedUrl)
                .addControlParameter("\$ios_url", sharedUrl)
                .addControlParameter("\$android_url", sharedUrl)
                .addControlParameter("\$windows_phone_url", sharedUrl)
                .addControlParameter("\$blackberry_url", sharedUrl)
                .addControlParameter("\$fire_url", sharedUrl)
                .addControlParameter("\$og_title", event.name)

        // Only dismissing the sheet has an effect, calling onShareDialogDismissed(); the other
        // callbacks just log.
        buo.showShareSheet(activity, linkProperties,
                ShareSheetStyle(activity, " Share event: \"${event.name}\"", inviteText),
                object : Branch.BranchLinkShareListener {
                    override fun onShareLinkDialogDismissed() {
                        Log.d("ShareUtils", "onShareLinkDialogDismissed")
                        onShareDialogDismissed()
                    }

                    override fun onShareLinkDialogLaunched() {
                        Log.d("ShareUtils", "onShareLinkDialogLaunched")
                    }

                    override fun onLinkShareResponse(sharedLink: String?, sharedChannel: String?, error: BranchError?) {
                        Log.d("ShareUtils", "onLinkShareResponse sharedLink = $sharedLink sharedChannel = $sharedChannel error $error")
                    }

                    override fun onChannelSelected(channelName: String) {
                        Log.d("ShareUtils", "onChannelSelected channelName = $channelName")
                    }
                })

    }

    companion object ShareUtilsCompanion {
        /**
         * The probe intent carries only a type and the WhatsApp package, with no action. It
         * returns true only when some activity resolves it; a null context, a null package manager
         * or a NullPointerException all give false.
         */
        fun isWhatsAppInstalled(context: Context?): Boolean {
            try {
                // run yields null when context or packageManager is null, and the elvis turns that
                // into false.
                return context?.packageManager?.run {
                    val intent = Intent().apply {
                        type = "text/plain"
                        setPackage("com.whatsapp")
                    }
                    intent.resolveActivity(this) != null
                } ?: false
            } catch (e: NullPointerException) {
                return false
            }

        }
    }

}
