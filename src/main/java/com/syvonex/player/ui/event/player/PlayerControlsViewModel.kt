/*
 * Translates PlayerState flags into visibility for each PlayerControls view. Every public setter
 * first writes one field into the shared state and then reruns the update methods whose rules read
 * it, so the write must come first. Each rule combines flags with non-short-circuit and, then
 * passes VISIBLE or GONE to setControlVisibility; the event name and logos use INVISIBLE instead
 * of GONE. An active recording or preview mode hides most controls. Add-tag, cut-clip and
 * fullscreen values are also pushed into named conditions of the ConditionRegistry, which must
 * contain them.
 */
package com.syvonex.player.ui.event.player

import android.util.Log
import android.view.View
import app.sharing.DrawableResources
import app.util.AppUtils
import app.walkthrough.conditions.AddTagVisibleCondition
import app.walkthrough.conditions.ClipVisibleCondition
import app.walkthrough.conditions.ConditionRegistry
import app.walkthrough.conditions.FullscreenCondition
import com.syvonex.player.R
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.view.Switch

internal class PlayerControlsViewModel constructor(private val controls: PlayerControls,
                                                   private val state: PlayerState,
                                                   private val conditionPool: ConditionRegistry) {

    companion object {
        private const val TAG = "PlayerControlsViewModel"
    }

    init {
        AppUtils.checkNotNull(controls, "Make sure player controls is not null.")
        AppUtils.checkNotNull(state, "Make sure player state is not null.")
    }

    private fun updateLiveIndicatorVisibility() {
        // The !! calls throw if shouldShowLive or inPreviewMode is still unset, so these flags
        // must be set before the first update.
        val isVisible = state.shouldShowLive!!.and(state.inPreviewMode!!.not())
                .and(PlayerState.isRecordingActive(state).not())
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        controls.setControlVisibility(PlayerControls.ViewType.LIVE_INDICATOR, visibility)
    }

    private fun updateMenuVisibility() {
        val visible = state.inFullscreen!!.and(state.inPreviewMode!!.not())
                .and(PlayerState.isRecordingActive(state).not())
                .and(state.canShowMenu)
        controls.setControlVisibility(PlayerControls.ViewType.MENU, if (visible) View.VISIBLE else View.GONE)
    }

    private fun updatePlayPauseVisibility() {
        // Depends only on recording, so play/pause stays visible in preview and outside
        // fullscreen.
        val isVisible = !PlayerState.isRecordingActive(state)
        controls.setControlVisibility(PlayerControls.ViewType.PLAY_PAUSE, if (isVisible) View.VISIBLE else View.GONE)
    }

    private fun updateShareVisibility() {
        // Unlike menu and add tag, share does not require fullscreen.
        val isVisible = state.inPreviewMode!!.not()
                .and(PlayerState.isRecordingActive(state).not())
                .and(state.canShowTags)
        controls.setControlVisibility(PlayerControls.ViewType.SHARE, if (isVisible) View.VISIBLE else View.GONE)
    }

    private fun updateAddTagVisibility() {
        val isVisible = state.inPreviewMode!!.not()
                .and(state.inFullscreen)
                .and(state.canAddTags)
                .and(PlayerState.isRecordingActive(state).not())
        Log.d(TAG, "updateAddTagVisibility: $isVisible")
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        // The registry must hold this key, since a missing entry fails the cast. The condition
        // receives the View visibility constant, not a boolean.
        val addTagVisibleCondition = (conditionPool.getConditions()
                .get("AddTagVisibleCondition") as AddTagVisibleCondition)
        addTagVisibleCondition.setValue(visibility)
        controls.setControlVisibility(PlayerControls.ViewType.ADD_TAG,
                visibility)
    }

    private fun updateCreateHighlightVisibility() {
        // For example, fullscreen in HD with canShowCreateHighlight true but recording active
        // gives GONE; switching the play mode off HD also hides it.
        val createHighlightPositionVisibility = state.inFullscreen!!.and(state.canShowCreateHighlight)
                .and(state.playMode == StreamType.HD)
                .and(state.inPreviewMode!!.not())
                .and(PlayerState.isRecordingActive(state).not())
        controls.setControlVisibility(PlayerControls.ViewType.CREATE_HIGHLIGHT_BUTTON,
                if (createHighlightPositionVisibility) View.VISIBLE else View.GONE)
    }

    private fun updateCutClipVisibility() {
        val isVisible: Boolean = state.inFullscreen!!.and(state.inPreviewMode!!.not())
                .and(state.canShowCutClip)
                .and(PlayerState.isRecordingActive(state).not())
                .and(state.playMode == StreamType.HD)
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        // The same rule as for add tag applies: the key must exist, and the condition gets the
        // same visibility constant as the button.
        val clipVisibleCondition = (conditionPool.getConditions()
                .get("ClipVisibleCondition") as ClipVisibleCondition)
        clipVisibleCondition.setValue(visibility)
        controls.setControlVisibility(PlayerControls.ViewType.CUT_CLIP, visibility)
    }

    private fun updateEventNameVisibility() {
        val isVisible: Boolean = PlayerState.isRecordingActive(state).not()
                .and(state.inPreviewMode!!.not())
        // INVISIBLE rather than GONE keeps the event name's layout space while it is hidden.
        controls.setControlVisibility(PlayerControls.ViewType.EVENT_NAME, if (isVisible) View.VISIBLE else View.INVISIBLE)
    }

    private fun updateExecutionProgressVisibility(fullscreen: Boolean) {
        // The fullscreen value comes from the caller; outside fullscreen the progress is GONE even
        // when saveAndShareProgress is true.
        if (fullscreen) {
            val visibility = if (state.saveAndShareProgress) View.VISIBLE else View.GONE
            controls.setControlVisibility(PlayerControls.ViewType.EXECUTION_PROGRESS, visibility)
        } else {
            controls.setControlVisibility(PlayerControls.ViewType.EXECUTION_PROGRESS, View.GONE)
        }
    }

    private fun updateMinMaxVisibility() {
        // No recording state yet counts as idle
        val isIdle = if (state.playerRecordingState != null)
            // IDLE and PREVIEW both count as idle, and any other process state hides min/max.
            state.playerRecordingState!!.recordingProcessState == PlayerRecordingState.RecordingProcessState.IDLE
                    || state.playerRecordingState!!.recordingProcessState == PlayerRecordingState.RecordingProcessState.PREVIEW
        else true
        val isVisible = isIdle
                .and(state.inPreviewMode!!.not())
                .and(state.hdAvailable or state.highlightAvailable)
        // Example: idle, not in preview, hdAvailable false and highlightAvailable true gives
        // VISIBLE.
        controls.setControlVisibility(PlayerControls.ViewType.MIN_MAX, if (isVisible) View.VISIBLE else View.GONE)
    }

    fun updatePlayModesVisibility() {
        val isVisible: Boolean = state.inPreviewMode
                .not().and(state.inFullscreen)
                .and(PlayerState.isRecordingActive(state).not())
                .and(state.hasHighlightOrPanoOrHd())
        controls.setControlVisibility(PlayerControls.ViewType.PLAY_MODES, if (isVisible) View.VISIBLE else View.GONE)
    }

    fun onRecordingStateChanged(playerRecordingState: PlayerRecordingState) {
        // State must be updated first, because every update below reads isRecordingActive(state).
        // The application logo is refreshed on this path too.
        state.setPlayerRecordingState(playerRecordingState)
        // The execution progress is not refreshed here, since its rule reads no recording state.
        updateAddTagVisibility()
        updateApplicationLogoVisibility()
        updatePlayPauseVisibility()
        updatePlayModesVisibility()
        updateCutClipVisibility()
        updateCreateHighlightVisibility()
        updateMenuVisibility()
        updateShareVisibility()
        updateEventLogoVisibility()
        updateMinMaxVisibility()
        updateEventNameVisibility()
        updateLiveIndicatorVisibility()
    }

    fun setFullscreen(isFullscreen: Boolean) {
        // This write comes before the updates below, which read inFullscreen from the state.
        state.setInFullscreen(isFullscreen)
        // Entering fullscreen shows the minimize icon, and leaving it shows maximize.
        val icon = if (isFullscreen) R.drawable.icv_player_minimize else R.drawable.icv_player_maximize
        val minMaxDrawable = DrawableResources.getTintedDrawable(controls.getContext(), R.color.player_buttons_selector, icon)
        // The drawable is built in any case but only applied while the controls are attached to a
        // window.
        if (controls.isAttachedToWindow) {
            controls.minMax.setImageDrawable(minMaxDrawable)
        }
        // Receives isFullscreen directly rather than reading it back from state.
        updateExecutionProgressVisibility(isFullscreen)
        updatePlayModesVisibility()
        updateAddTagVisibility()
        updateMenuVisibility()
        updateShareVisibility()
        updateCutClipVisibility()
        updateCreateHighlightVisibility()
        updateMinMaxVisibility()
        (conditionPool.getCondition("FullscreenCondition") as FullscreenCondition).setValue(isFullscreen)
    }

    /**
     * HD maps to CENTER, HIGHLIGHT to LEFT, PANORAMIC to RIGHT, and anything else to CENTER. The
     * switch changes here, and cut clip and create highlight, which both require HD, are
     * recomputed.
     */
    fun setPlayMode(mode: StreamType) {
        state.setPlayMode(mode)
        // Only the switch is guarded by attachment; the visibility updates run in any case.
        if (controls.isAttachedToWindow) {
            when (mode) {
                StreamType.HD -> controls.modeSwitcher.setSwitchToggleState(Switch.SwitchPosition.CENTER)
                StreamType.HIGHLIGHT -> controls.modeSwitcher.setSwitchToggleState(Switch.SwitchPosition.LEFT)
                StreamType.PANORAMIC -> controls.modeSwitcher.setSwitchToggleState(Switch.SwitchPosition.RIGHT)
                else -> controls.modeSwitcher.setSwitchToggleState(Switch.SwitchPosition.CENTER)
            }
        }
        updateCutClipVisibility()
        updateCreateHighlightVisibility()
    }


    fun setPlaybackState(playbackState: PlaybackState) {
        state.setPlaybackState(playbackState)
        // PLAYING shows the pause icon, and every other playback state shows play.
        val playVisibility = if (playbackState == PlaybackState.PLAYING) R.drawable.icv_player_pause else R.drawable.icv_player_play
        val playDrawable = DrawableResources.getTintedDrawable(controls.getContext(), R.color.player_buttons_selector, playVisibility)
        if (controls.isAttachedToWindow) {
            controls.playPause.setImageDrawable(playDrawable)
        }
        controls.refreshControlsVisibility()
    }

    fun setEditTagScreenOpened(editTagScreenOpened: Boolean) {
        // The flag is only stored; no rule in this class reads it, so no update follows.
        state.setInEditTagScreen(editTagScreenOpened)
    }

    fun setAddTagEnabled(value: Boolean) {
        state.setCanAddTags(value)
        updateAddTagVisibility()
    }

    fun setCanShare(canShare: Boolean) {
        state.setCanShowTags(canShare)
        updateShareVisibility()
    }

    fun setHighlightEnabled(enable: Boolean) {
        state.setCanShowCreateHighlight(enable)
        updateCreateHighlightVisibility()
    }

    fun setCanShowClip(canShow: Boolean) {
        state.setCanShowCutClip(canShow)
        updateCutClipVisibility()
        updateCreateHighlightVisibility()
    }

    fun setShowMenu(showMenu: Boolean) {
        state.setCanShowMenu(showMenu)
        updateMenuVisibility()
    }

    fun setPlayModesAvailable(available: Boolean) {
        // Stored as hdAvailable, one of the two flags that can make min/max visible.
        state.setHdAvailable(available)
        updatePlayModesVisibility()
        updateMinMaxVisibility()
    }

    fun setRecordingAvailable(available: Boolean) {
        // Stored as highlightAvailable, the other flag that can make min/max visible.
        state.setHighlightAvailable(available)
        updatePlayModesVisibility()
        updateMinMaxVisibility()
    }

    fun setPreviewMode(isInPreviewMode: Boolean) {
        // Preview hides the event name, both logos, add tag, menu, share, play modes and min/max,
        // and all of these are rerun below.
        state.setInPreviewMode(isInPreviewMode)
        updateEventNameVisibility()
        updateApplicationLogoVisibility()
        updateEventLogoVisibility()
        updateAddTagVisibility()
        updateMenuVisibility()
        updateShareVisibility()
        updatePlayModesVisibility()
        updateMinMaxVisibility()
    }

    fun setPlayerAvailable(available: Boolean) {
        // Stored as panoAvailable, after which play modes and min/max are rerun.
        state.setPanoAvailable(available)
        updatePlayModesVisibility()
        updateMinMaxVisibility()
    }

    fun setExecutionInProgress(isInProgress: Boolean) {
        state.setSaveAndShareProgress(isInProgress)
        // Uses the stored fullscreen flag, so the progress shows only if fullscreen was set
        // earlier.
        updateExecutionProgressVisibility(state.inFullscreen)
    }

    fun setApplicationLogoVisible(shouldShowLogo: Boolean) {
        state.setShouldShowApplicationLogo(shouldShowLogo)
        updateApplicationLogoVisibility()
    }

    fun setControlsVisible(shouldShowControls: Boolean) {
        // The flag is only stored; no rule in this class reads it.
        state.setShouldShowControls(shouldShowControls)
    }

    fun setEventLogoVisible(shouldShowLogo: Boolean) {
        state.setShouldShowEventLogo(shouldShowLogo)
        updateEventLogoVisibility()
    }

    fun setLiveIndicatorVisible(shouldShowLive: Boolean) {
        state.setShouldShowLive(shouldShowLive)
        updateLiveIndicatorVisibility()
    }

    /**
     * The logo shows only while state.isVisible is false, and that flag must be set because the !!
     * throws otherwise. INVISIBLE keeps the logo's space.
     */
    fun updateApplicationLogoVisibility() {
        val visibility: Boolean = PlayerState.isRecordingActive(state).not()
                .and(state.inPreviewMode!!.not())
                .and(state.shouldShowApplicationLogo)
                .and(state.isVisible!!.not())
        controls.setControlVisibility(PlayerControls.ViewType.APPLICATION_LOGO, if (visibility) View.VISIBLE else View.INVISIBLE)
    }

    /**
     * Follows the same rule as the application logo, gated by shouldShowEventLogo instead.
     */
    fun updateEventLogoVisibility() {
        val visibility: Boolean = PlayerState.isRecordingActive(state).not()
                .and(state.inPreviewMode!!.not())
                .and(state.shouldShowEventLogo)
                .and(state.isVisible!!.not())
        controls.setControlVisibility(PlayerControls.ViewType.EVENT_LOGO, if (visibility) View.VISIBLE else View.INVISIBLE)
    }
}
