/*
 * Builds a PopupMenu of clip actions anchored to a view. Callers register one listener per action
 * under its item id, and show() adds an item for each registered id that is not hidden. A tap runs
 * the matching listener with the clip. The menu is rebuilt on every show, so listener or
 * visibility changes made afterwards only take effect at the next show().
 */
package menu

import android.content.Context
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.PersonalClip

/**
 * The action menu of one clip, shown as a pop-up on the tapped view. An action is listed when its
 * listener is set, unless setItemVisible hid it.
 */
class ClipPopupMenu(private val context: Context?, private val clip: PersonalClip, private val anchor: View) {

    /**
     * Registering an action again replaces its listener. The map keeps registration order, but on
     * screen the ids themselves set the order because they are passed as the menu order, so DELETE
     * (5) appears above PUBLISH (13).
     */
    private val actions = linkedMapOf<Int, (Event) -> Unit>()
    /**
     * A hidden id stays out of the menu even when it has a listener; hiding an id with no listener
     * changes nothing.
     */
    private val hidden = mutableSetOf<Int>()
    private var popupMenu: PopupMenu? = null

    fun setItemVisible(itemId: Int, visible: Boolean) {
        if (visible) hidden.remove(itemId) else hidden.add(itemId)
    }

    fun setOnShareLinkListener(listener: (Event) -> Unit) { actions[SHARE_LINK] = listener }
    fun setOnShareWhatsAppListener(listener: (Event) -> Unit) { actions[SHARE_WHATSAPP] = listener }
    fun setOnShareFacebookListener(listener: (Event) -> Unit) { actions[SHARE_FACEBOOK] = listener }
    fun setOnDownloadHdListener(listener: (Event) -> Unit) { actions[DOWNLOAD_HD] = listener }
    fun setOnDownloadListener(listener: (Event) -> Unit) { actions[DOWNLOAD] = listener }
    fun setOnPublishListener(listener: (Event) -> Unit) { actions[PUBLISH] = listener }
    /**
     * No-argument listeners are wrapped to fit the (Event) -> Unit map, and they ignore the clip
     * passed on tap.
     */
    fun setOnRenameListener(listener: () -> Unit) { actions[RENAME] = { listener() } }
    fun setOnDeleteListener(listener: () -> Unit) { actions[DELETE] = { listener() } }
    fun setOnDeleteDownloadListener(listener: () -> Unit) { actions[DELETE_DOWNLOAD] = { listener() } }

    fun show() {
        // Without a context no menu is built or shown.
        val context = context ?: return
        val popup = PopupMenu(context, anchor)
        for (itemId in actions.keys) {
            if (itemId !in hidden) {
                popup.menu.add(Menu.NONE, itemId, itemId, titleOf(itemId))
            }
        }
        popup.setOnMenuItemClickListener { item ->
            actions[item.itemId]?.invoke(clip)
            true
        }
        // Kept so that dismiss() can close the menu shown last.
        popupMenu = popup
        popup.show()
    }

    fun dismiss() {
        popupMenu?.dismiss()
        popupMenu = null
    }

    /**
     * Any id not listed, PUBLISH included, gets the publish title, which becomes unpublish when
     * the clip is already published.
     */
    private fun titleOf(itemId: Int): Int = when (itemId) {
        DELETE -> R.string.cut_clip_pop_up_menu_delete
        DOWNLOAD -> R.string.cut_clip_pop_up_menu_download
        DELETE_DOWNLOAD -> R.string.cut_clip_pop_up_menu_delete_download
        RENAME -> R.string.cut_clip_pop_up_menu_rename
        SHARE_FACEBOOK -> R.string.cut_clip_pop_up_menu_share_facebook
        SHARE_WHATSAPP -> R.string.cut_clip_pop_up_menu_share_whatsapp
        SHARE_LINK -> R.string.cut_clip_pop_up_menu_share_link
        DOWNLOAD_HD -> R.string.cut_clip_pop_up_menu_download_hd
        else -> if (clip.isPublish) R.string.cut_clip_pop_up_menu_unpublish else R.string.cut_clip_pop_up_menu_publish
    }

    companion object {
        const val DELETE = 5
        const val DOWNLOAD = 6
        const val DELETE_DOWNLOAD = 7
        const val RENAME = 8
        const val SHARE_LINK = 9
        const val SHARE_FACEBOOK = 10
        const val SHARE_WHATSAPP = 11
        const val DOWNLOAD_HD = 12
        const val PUBLISH = 13
    }
}
