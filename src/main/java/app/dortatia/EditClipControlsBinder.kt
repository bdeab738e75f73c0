/*
 * Passes edit-clip player UI changes to three places: the EditClipPlayerState fields, the
 * DortaTiaControls views and menu items, and the walkthrough conditions in the ConditionRegistry.
 * Conditions are looked up by their class-name string and cast, so each key must be registered
 * with a value of that type, or the cast throws. Visibility for the min/max button depends on both
 * ready and resumeOnRestore, so setReady and setFullscreen recompute it after changing state.
 */
package app.dortatia

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import app.core.ResourceIds
import app.sharing.DrawableResources
import app.util.AppUtils
import app.walkthrough.conditions.ConditionRegistry
import app.walkthrough.conditions.FullscreenCondition
import app.walkthrough.conditions.ShareButtonVisibleCondition
import com.syvonex.player.R
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.event.editclipdialog.DortaTiaControls
import com.syvonex.player.ui.event.editclipdialog.EditClipPlayerState
import com.syvonex.player.ui.event.player.PlaybackState

class EditClipControlsBinder(private val playerControls: DortaTiaControls,
                             private val playerState: EditClipPlayerState,
                             private val pool: ConditionRegistry
) {

    init {
        AppUtils.checkNotNull(playerControls, "Make sure player controls is not null.")
        AppUtils.checkNotNull(playerState, "Make sure player state is not null.")
    }

    /**
     * Hidden views use GONE, so they also give up their layout space.
     */
    private fun visibilityOf(visibility: Boolean): Int {
        return if (visibility) View.VISIBLE else View.GONE
    }

    private fun updateMinMaxVisibility() {
        // Visible only when the player is ready and resumeOnRestore is false; the leading true
        // does not change the result.
        val visible = true and !playerState.resumeOnRestore and playerState
                .ready
        playerControls.setViewVisibility(DortaTiaControls.ViewType.MIN_MAX, if (visible) View.VISIBLE else View.GONE)
    }

    fun setFullscreen(isFullscreen: Boolean) {
        // Entering fullscreen also turns autoPlay on, and leaving it turns autoPlay off.
        playerState.autoPlay = isFullscreen
        val iconResId = if (isFullscreen) R.drawable.icv_player_minimize else R.drawable.icv_player_maximize
        val minMax = DrawableResources.getTintedDrawable(playerControls.context, R.color.player_buttons_selector, iconResId)
        // The child view may be absent, so the icon update is skipped on null while visibility and
        // the condition are still updated.
        val viewMinMax = playerControls.getChildView(ResourceIds.min_max) as ImageView?
        viewMinMax?.setImageDrawable(minMax)
        updateMinMaxVisibility()
        (pool.getConditions()["FullscreenCondition"] as FullscreenCondition).setValue(isFullscreen)
    }

    fun setPlayMode(playMode: StreamType) {
        playerState.playMode = playMode
    }

    fun setPlaybackState(playbackState: PlaybackState) {
        playerState.playbackState = playbackState
        val playPauseIconId =
                if (playbackState === PlaybackState.PLAYING) R.drawable.icv_player_pause else R.drawable.icv_player_play
        val playPauseIcon : Drawable? = DrawableResources.getTintedDrawable(playerControls.context, R.color.player_buttons_selector, playPauseIconId)
        val playPauseView : ImageView? = playerControls.getChildView(ResourceIds.play_pause) as ImageView?
        if (playPauseView != null)  playPauseView.setImageDrawable(playPauseIcon)
        playerControls.refreshControlsVisibility()
    }

    fun setControlsVisible(visibility : Boolean) {
        playerControls.setMenuVisible(visibility)
        // When controls appear but the share button is disabled, the button is explicitly hidden,
        // which also sets its condition to GONE. Otherwise only the condition follows the
        // controls' visibility, and the menu item is left as it is.
        if (visibility && !playerState.showShareButton) {
            setViewVisible(DortaTiaControls.ViewType.SHARE_BUTTON, playerState.showShareButton)
        } else {
            (pool.getConditions()["ShareButtonVisibleCondition"] as ShareButtonVisibleCondition)
                    .setValue(visibilityOf(visibility))
        }
    }

    fun setReady(ready: Boolean) {
        playerState.ready = ready
        updateMinMaxVisibility()
    }

    fun setShowControls(shouldShowControls: Boolean) {
        playerState.showControls = shouldShowControls
    }

    fun setShareVisible(shouldShowShareButton: Boolean) {
        playerState.showShareButton = shouldShowShareButton
        // The flag is stored before the view changes, so later calls to setControlsVisible see the
        // new value.
        setViewVisible(DortaTiaControls.ViewType.SHARE_BUTTON, shouldShowShareButton)
    }

    fun setViewVisible(viewType: DortaTiaControls.ViewType, visibility: Boolean) {
        playerControls.setMenuItemVisible(viewType, visibility)

        // Only the share button has a walkthrough condition to keep in step with its visibility.
        if (DortaTiaControls.ViewType.SHARE_BUTTON == viewType) {
            (pool.getConditions()["ShareButtonVisibleCondition"] as ShareButtonVisibleCondition)
                    .setValue(visibilityOf(visibility))

        }
    }
}
