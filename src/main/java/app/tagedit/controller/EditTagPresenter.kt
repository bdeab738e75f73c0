/*
 * Drives an overlay for editing a tag's time window on a player: it inserts EditTagControls into
 * the root view, forces landscape, and keeps a Range of absolute times running from the tag's time
 * minus startTime to its time plus endTime. User actions reach it through the controls listener
 * and the range listener. It answers by calling EditTagListener to seek, start or stop the
 * countdown, cut a clip, save or finish, and sends an analytics event for most actions. The host
 * feeds it playback ticks, orientation changes and countdown progress, and each tick posts
 * walkthrough setup. release should come last, since it removes the view and restores orientation.
 */
package app.tagedit.controller

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Handler
import android.preference.PreferenceManager
import android.text.format.DateUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import analytics.EditTagAction
import analytics.EventBuilder
import analytics.tagging.ClipFromTagButtonClickedEvent
import analytics.tagging.EditTagApplyEvent
import analytics.tagging.EditTagDismissedEvent
import analytics.tagging.EditTagWalkthroughHiddenEvent
import analytics.tagging.EditTagWalkthroughPresentedEvent
import analytics.tagging.TagPlayClickedEvent
import analytics.tagging.TagPlaybackPausedEvent
import app.core.ResourceIds
import app.ui.centerX
import app.util.AppUtils
import app.walkthrough.conditions.ConditionRegistry
import app.walkthrough.conditions.FullscreenCondition
import app.walkthrough.conditions.SharedPreferencesWalkthroughCounter
import clip.walkthrough.ClipFromTagVisibleCondition
import clip.walkthrough.OffsetIndicatorMovedTempCondition
import clip.walkthrough.OffsetIndicatorWalkthroughShowedCondition
import clip.walkthrough.TimelineMovedTempCondition
import clip.walkthrough.TimelineWalkthroughShowedCondition
import clip.walkthrough.WalkthroughFactory
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.syvonex.player.R
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.Tag
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.event.ImmersiveModeController
import com.syvonex.player.ui.tag.edit.DoubleSeekBarLayout
import com.syvonex.player.ui.tag.edit.EditTagControls
import com.syvonex.player.ui.tag.edit.Thumb
import conditions.CounterCondition
import java.util.concurrent.TimeUnit
import walkthrough.Walkthrough
import walkthrough.WalkthroughSessionManager

class EditTagPresenter(
        private val orientationHelper: ImmersiveModeController,
        private val rootView: FrameLayout,
        private val tagForUpdate: Tag,
        private val originalConfiguration: Int,
        private val event: Event,
        private val mixpanelAPI: MixpanelAPI,
        private val mpPropertyBuilder: EventBuilder,
        private val editTagManagerListener: EditTagListener
) {
    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter, so
     * construction must happen on a looper thread such as the main thread.
     */
    private val handler: Handler = Handler()
    /**
     * Posted by onTagTimeChanged with a delay, so that a burst of time edits ends in a single seek
     * to the tag's current time.
     */
    private val progressRunnable: Runnable = Runnable { notifyTimeChanged(this) }

    private val walkthroughController: WalkthroughSessionManager = WalkthroughSessionManager()
    /**
     * Assigned in init, which runs after the property initializers above it, so nothing before
     * init may read it.
     */
    private val walkthroughManager: ConditionRegistry

    /**
     * Holds absolute times, not offsets. For time 60000, startTime 5000 and endTime 10000 it is
     * [55000, 70000]. Both startTime and endTime must be non-null, or construction throws.
     */
    private val range: Range = Range(tagForUpdate.time - tagForUpdate.startTime!!,
            tagForUpdate.time + tagForUpdate.endTime!!)
    /**
     * Ids of clip cuts still in progress. The progress view stays visible while this set is
     * non-empty. As a set, adding the same id twice counts only once.
     */
    private val executingClipIds = mutableSetOf<String>()

    /**
     * Starts true, so the presenter treats the countdown as running from the moment it opens; the
     * cancel and resume methods only act on the opposite state.
     */
    private var countdownActive = true

    /**
     * Last offset reported by onPlaybackProgress. release seeks back to it, and onApplyRequested
     * compares the tag time against it.
     */
    private var playbackOffset: Int = tagForUpdate.time
    private var initialTime: Int = tagForUpdate.time
    /**
     * Computed from range right after it is built, so these start equal to the tag's startTime and
     * endTime. No shown code reassigns them, so they keep the values from the moment the editor
     * opened.
     */
    private var leftOffset: Int = computeLeftOffset().toInt()
    private var rightOffset: Int = computeRightOffset().toInt()

    /**
     * Becomes null after release, which turns every later findViewById call on it into a no-op.
     */
    var editTagControls: EditTagControls? = null
        private set

    private val editTagControlsListener = object : EditTagControls.EditTagControlsListener {
        // Tapping the container stops the countdown and shows the edit controls.
        override fun onContainerClick() = onCountdownCancelled()

        // Reports a dismissal without saving. Each flag tells whether that value moved by more
        // than 50 since the editor opened, judged by isSignificantChange.
        override fun onCloseRequested() {
            val oldLeftOffset = leftOffset
            val oldRightOffset = rightOffset
            val newLeftOffset = computeLeftOffset().toLong()
            val newRightOffset = computeRightOffset().toLong()

            val edit = EditTagDismissedEvent(event, tag, newLeftOffset, newRightOffset,
                    isSignificantChange(tag.time, initialTime),
                    isSignificantChange(oldLeftOffset, newLeftOffset.toInt()),
                    isSignificantChange(oldRightOffset, newRightOffset.toInt()))
            edit.sendWithAutoAttach(mixpanelAPI, mpPropertyBuilder)

            editTagManagerListener.onEditFinished()
        }

        override fun onPlayPauseRequested() = onCountdownResumed()

        // The button stays disabled until the range listener re-enables it on the next range
        // change, so the same window cannot be cut twice in a row. The click counter feeds the
        // clip walkthrough's conditions.
        override fun onCutClipRequested() {
            editTagManagerListener.cutClip(range.lower, range.upper)
            val cutClipButton: ImageView? = editTagControls?.findViewById(ResourceIds.edit_tag_menu_cut_clip)
            cutClipButton?.let {
                it.isEnabled = false
            }
            (walkthroughManager.getCondition("ClipFromTagWalkthroughClickedCondition") as CounterCondition).increment()
            ClipFromTagButtonClickedEvent(event, tag, computeLeftOffset(), computeRightOffset()).sendWithAutoAttach(mixpanelAPI, mpPropertyBuilder)

        }

        // Debounce: each call drops the pending seek and schedules a new one 500 later. Three
        // changes within 500 give one seek, 500 after the last change.
        override fun onTagTimeChanged() {
            handler.removeCallbacks(progressRunnable)
            handler.postDelayed(progressRunnable, 500)
        }

        // Writes the edited offsets into the shared tag object before reporting and saving it, so
        // saveTag receives the mutated instance. The time flag compares against the last playback
        // offset, not initialTime.
        override fun onApplyRequested() {
            tag.apply {
                startTime = computeLeftOffset().toInt()
                endTime = computeRightOffset().toInt()
                val oldTimeOffset = playbackOffset
                val oldLeftOffset = leftOffset
                val oldRightOffset = rightOffset
                val newLeftOffset = startTime!!.toLong()
                val newRightOffset = endTime!!.toLong()
                val edit = EditTagApplyEvent(this@EditTagPresenter.event, this, newLeftOffset, newRightOffset,
                        isSignificantChange(time, oldTimeOffset),
                        isSignificantChange(startTime, oldLeftOffset),
                        isSignificantChange(endTime, oldRightOffset))
                edit.sendWithAutoAttach(mixpanelAPI, mpPropertyBuilder)
            }
            editTagManagerListener.saveTag(tag)
        }
    }

    /**
     * Returns the same Tag instance passed in, so edits made through the controls or in
     * onApplyRequested are visible to the caller.
     */
    val tag: Tag
        get() = tagForUpdate

    init {
        editTagControls = EditTagControls(rootView.context)

        val controlParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        val prefs = PreferenceManager.getDefaultSharedPreferences(rootView.context)
        val timesCounter = SharedPreferencesWalkthroughCounter(prefs)
        walkthroughManager = WalkthroughFactory.createWalkthroughConditions(timesCounter)

        // Inserted at child index 3, which fixes where the controls sit in the root's drawing
        // order.
        rootView.addView(editTagControls, 3, controlParams)

        orientationHelper.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)

        editTagControls!!.apply {
            bindTag(tagForUpdate)
            editTagControlsListener = this@EditTagPresenter.editTagControlsListener
            // The listener receives the new bounds while range still holds the old ones, so the
            // comparison below must run before setBounds.
            rangeListener = {
                // Both bounds moved: the whole timeline was dragged; otherwise a single handle was moved
                if (range.lower != it.lower && range.upper != it.upper) {
                    // A timeline drag counts toward the timeline walkthrough only once the tag
                    // time has actually left its starting value.
                    if (this@EditTagPresenter.tag.time != initialTime) {
                        updateTimelineWalkthroughStates()
                    }
                } else {
                    updateOffsetWalkthroughStates()
                }
                range.setBounds(it.lower, it.upper)
                enableCutClipButton()
            }
        }
    }

    /**
     * Counterpart of the disable in onCutClipRequested. It is called on every range change.
     */
    private fun enableCutClipButton() {
        val cutClipButton: ImageView? = editTagControls?.findViewById(ResourceIds.edit_tag_menu_cut_clip)
        cutClipButton?.let {
            it.isEnabled = true
        }
    }

    /**
     * Returns the live Range object, not a copy. Callers see later setBounds updates.
     */
    fun getRange() = range

    /**
     * Turns the absolute upper bound back into an offset after the tag time. With time 60000 and
     * upper 70000 it gives 10000.
     */
    private fun computeRightOffset() = (range.upper - tagForUpdate.time).toLong()

    /**
     * Turns the absolute lower bound into an offset before the tag time. With time 60000 and lower
     * 55000 it gives 5000.
     */
    private fun computeLeftOffset() = (tagForUpdate.time - range.lower).toLong()

    fun clearExecutingClips() {
        executingClipIds.clear()
        editTagControls?.findViewById<LinearLayout>(ResourceIds.edit_tag_execution_progress)?.apply {
            visibility = View.INVISIBLE
        }
    }

    /**
     * Cancels any pending debounced seek first, so it cannot fire after the view is gone. It then
     * returns the player to the last reported playback offset and restores the caller's
     * orientation.
     */
    fun release() {
        handler.removeCallbacks(progressRunnable)
        editTagManagerListener.seekTo(playbackOffset.toLong())
        orientationHelper.setOrientation(originalConfiguration)
        rootView.removeView(editTagControls)
        editTagControls = null
    }

    /**
     * Both null counts as unchanged, and exactly one null counts as changed. Otherwise the change
     * must exceed 50: 1000 against 1040 gives false, and 1000 against 1051 gives true.
     */
    fun isSignificantChange(t1: Int?, t2: Int?) = if (t1 == null && t2 == null) {
        false
    } else if (t1 != null && t2 == null || t1 == null && t2 != null) {
        true
    } else Math.abs(t1!! - t2!!) > 50 * 1L

    /**
     * Landscape marks the fullscreen condition true, which every walkthrough here requires among
     * its conditions.
     */
    fun onOrientationChanged(newOrientation: Int) {
        val isFullScreen = newOrientation == Configuration.ORIENTATION_LANDSCAPE
        (walkthroughManager.getConditions()["FullscreenCondition"] as FullscreenCondition).setValue(isFullScreen)
        orientationHelper.onOrientationChanged(newOrientation)
    }

    /**
     * Only acts while the countdown runs. It parks the player on the tag time, swaps the countdown
     * text for the edit controls and sends a pause event.
     */
    fun onCountdownCancelled() {
        if (countdownActive) {
            editTagManagerListener.apply {
                seekTo(tagForUpdate.time.toLong())
                stopCountdown()
            }
            editTagControls?.findViewById<ConstraintLayout>(ResourceIds.controls_layout)?.apply {
                visibility = View.VISIBLE
            }
            editTagControls?.findViewById<TextView>(ResourceIds.edit_tag_countdown_progress)?.apply {
                visibility = View.INVISIBLE
            }
            countdownActive = false
            TagPlaybackPausedEvent(event, tagForUpdate, computeLeftOffset(), computeRightOffset()).sendWithAutoAttach(mixpanelAPI, mpPropertyBuilder)
        }
    }

    /**
     * Mirror of onCountdownCancelled. Playback restarts from range.lower, so the countdown covers
     * the whole edited window.
     */
    fun onCountdownResumed() {
        if (!countdownActive) {
            editTagControls?.findViewById<ConstraintLayout>(ResourceIds.controls_layout)?.apply {
                visibility = View.INVISIBLE
            }
            editTagControls?.findViewById<TextView>(ResourceIds.edit_tag_countdown_progress)?.apply {
                visibility = View.VISIBLE
            }

            editTagManagerListener.apply {
                seekTo(range.lower.toLong())
                startCountdown()
            }
            countdownActive = true
            TagPlayClickedEvent(event, tagForUpdate, computeLeftOffset(), computeRightOffset()).sendWithAutoAttach(mixpanelAPI, mpPropertyBuilder)
        }
    }

    /**
     * Each started cut shows the progress view. Each finished one removes its id, and the view
     * hides only once no cuts remain. Start A, start B, finish A keeps it visible; finishing B
     * hides it.
     */
    fun setClipExecuting(cutClipProgress: Boolean, clipId: String) {
        if (cutClipProgress) {
            editTagControls?.findViewById<LinearLayout>(ResourceIds.edit_tag_execution_progress)?.apply {
                visibility = View.VISIBLE
            }
            executingClipIds.add(clipId)
        } else {
            executingClipIds.remove(clipId)
            if (executingClipIds.isEmpty()) {
                editTagControls?.findViewById<LinearLayout>(ResourceIds.edit_tag_execution_progress)?.apply {
                    visibility = View.INVISIBLE
                }
            }

        }
    }

    /**
     * Same view and player reset as onCountdownCancelled, but without the analytics event.
     */
    fun resetCountdownIfActive() {
        if (countdownActive) {
            resetCountdownView()
        }
    }

    private fun resetCountdownView() {
        editTagManagerListener.stopCountdown()
        editTagManagerListener.seekTo(tagForUpdate.time.toLong())
        editTagControls?.findViewById<ConstraintLayout>(ResourceIds.controls_layout)?.apply {
            visibility = View.VISIBLE
        }
        editTagControls?.findViewById<TextView>(ResourceIds.edit_tag_countdown_progress)?.apply {
            visibility = View.INVISIBLE
        }
        countdownActive = false
    }

    /**
     * Last clamped countdown position. It is kept after setCountdownProgress returns.
     */
    private var progressValue: Int? = null

    /**
     * Steps back 30 in the listener's position units, clamped at 0. A position of 20 seeks to 0.
     */
    fun seekBack() {
        editTagManagerListener.seekTo(Math.max(0L, editTagManagerListener.currentPosition - 30))
    }


    /**
     * Progress past range.upper stops the countdown and snaps the display to range.lower. The text
     * shows time left until upper, in whole seconds: upper 70000 and progress 62500 leave 7500,
     * which is 7 seconds and displays as 00:07.
     */
    fun setCountdownProgress(progress: Int) {
        progressValue = if (progress > range.upper) {
            resetCountdownIfActive()
            range.lower
        } else {
            progress
        }
        editTagControls?.findViewById<TextView>(ResourceIds.edit_tag_countdown_progress)?.apply {
            text = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(range.upper.toLong() - progressValue!!))
        }
    }

    /**
     * Runs on every tick, so the tag layout is rebuilt and walkthrough setup is posted each time.
     * The second layout argument is the tag's total span capped at 4000: offsets 1500 and 1000
     * give 2500, while 3000 and 3000 give 4000.
     */
    fun onPlaybackProgress(currentOffset: Int, duration: Int, playMode: StreamType) {
        playbackOffset = currentOffset
        val one_minute = TimeUnit.SECONDS.toMillis(60).toInt()
        val four_seconds = Math.min(tagForUpdate.startTime!! + tagForUpdate.endTime!!, TimeUnit.SECONDS.toMillis(4).toInt())
        editTagControls?.addTagLayout(tagForUpdate, duration, four_seconds, one_minute)

        // Posted so that setup runs after the views have been laid out and thumb positions are
        // known.
        rootView.post { initWalkthroughs(this) }

        // The cut button is shown only for HD streams. Its resulting visibility, or INVISIBLE once
        // controls are gone, feeds the clip walkthrough's visibility condition.
        val hdMode = StreamType.HD == playMode
        editTagControls?.findViewById<ImageView>(ResourceIds.edit_tag_menu_cut_clip)?.apply {
            visibility = if (hdMode) View.VISIBLE else View.INVISIBLE
        }
        (walkthroughManager.getConditions()["ClipFromTagVisibleCondition"] as ClipFromTagVisibleCondition).setValue(editTagControls?.findViewById<ImageView>(ResourceIds.edit_tag_menu_cut_clip)?.visibility ?: View.INVISIBLE)
    }

    /**
     * Sets up the offset, timeline and clip walkthroughs, in that order.
     */
    private fun initWalkthroughs(presenter: EditTagPresenter) {
        presenter.setupOffsetWalkthrough()
        presenter.setupTimelineWalkthrough()
        presenter.setupClipWalkthrough()
    }

    /**
     * Needs both the controls and their seek-bar layout, and skips silently if either is missing.
     * The walkthrough is combined with its counter, click, timeline-moved and fullscreen
     * conditions. Callbacks and indicator views are installed only while the counter condition is
     * satisfied.
     */
    private fun setupOffsetWalkthrough() {
        editTagControls?.let {
            val adapterLayout = it.layout
            adapterLayout?.let { layout ->
                val walkthrough = WalkthroughFactory.createOffsetsWalkthrough(it, layout)
                val walkthroughCondition = walkthrough.walkthroughCondition
                val bubbleCounterCondition = walkthroughManager.getCondition("OffsetIndicatorWalkthroughShowedCondition")
                walkthroughCondition.addCondition(bubbleCounterCondition!!)
                val clickCondition = walkthroughManager.getCondition("OffsetIndicatorWalkthroughClickedCondition")
                walkthroughCondition.addCondition(clickCondition!!)
                val movedTempCondition = walkthroughManager.getCondition("TimelineMovedTempCondition")
                walkthroughCondition.addCondition(movedTempCondition!!)
                val fullscreenCondition = walkthroughManager.getCondition("FullscreenCondition")
                walkthroughCondition.addCondition(fullscreenCondition!!)


                if (bubbleCounterCondition.isSatisfied()) {
                    walkthrough.onViewDismiss = {
                        (walkthroughManager.getCondition("OffsetIndicatorWalkthroughClickedCondition") as CounterCondition).increment()
                    }
                    // A click-driven hide is reported with true, and hides driven by the counter
                    // or movement condition with false.
                    walkthrough.onConditionChanged = { _, key ->
                        when (key) {
                            "OffsetIndicatorWalkthroughClickedCondition" -> EditTagWalkthroughHiddenEvent(event, tag, computeLeftOffset(), computeRightOffset(), EditTagAction.EDIT_TAG_DRAG_HANDLES, true).sendWithAutoAttach(mixpanelAPI, mpPropertyBuilder)
                            "OffsetIndicatorWalkthroughShowedCondition",
                            "OffsetIndicatorMovedTempCondition" -> EditTagWalkthroughHiddenEvent(event, tag, computeLeftOffset(), computeRightOffset(), EditTagAction.EDIT_TAG_DRAG_HANDLES, false).sendWithAutoAttach(mixpanelAPI, mpPropertyBuilder)
                        }
                    }
                    walkthrough.onShow = {
                        EditTagWalkthroughPresentedEvent(event, tag, computeLeftOffset(), computeRightOffset(), EditTagAction.EDIT_TAG_DRAG_HANDLES).sendWithAutoAttach(mixpanelAPI, mpPropertyBuilder)
                    }
                    // The indicator views are added to the seek-bar layout so that they share its
                    // coordinates with the thumbs.
                    walkthrough.builder.anchors
                            .map { bubble -> bubble.view }
                            .forEach { view -> layout.addView(view) }

                    // Posted again so positioning runs after the new indicators have been measured
                    // and have a width.
                    layout.post { positionIndicators(walkthrough, this@EditTagPresenter, layout) }
                }
            }
        }
    }

    /**
     * Centres each indicator on its thumb and then flips it 180 degrees if it would clip. With
     * width 40, a left centre of 30 flips, while a right indicator flips when x plus width exceeds
     * the layout width. The walkthrough is registered with the session only after positioning.
     */
    private fun positionIndicators(walkthrough: Walkthrough, presenter: EditTagPresenter, layout: DoubleSeekBarLayout) {
        walkthrough.builder.anchors.map { bubble -> bubble.view }
                .forEach { view ->
                    if (view.id == R.id.walkthrough_left_indicator) {
                        view.centerX = layout.findViewById<Thumb>(ResourceIds.left_thumb)!!.centerX
                        // Flip the indicator when it would not fit on the left side
                        if (view.centerX <= view.width) view.rotation = 180F
                    }
                    if (view.id == R.id.walkthrough_right_indicator) {
                        view.centerX = layout.findViewById<Thumb>(ResourceIds.right_thumb)!!.centerX
                        // Flip the indicator when it would overflow the right edge
                        if (view.x + view.width > layout.width) view.rotation = 180F
                    }
                }

        presenter.walkthroughController.addWalkthrough(walkthrough)
    }

    /**
     * Unlike the other two, this walkthrough has no counter gate before wiring. Its conditions
     * include whether the cut button is visible, and the session registration is posted onto the
     * controls.
     */
    private fun setupClipWalkthrough() {
        editTagControls?.let {
            val walkthrough = WalkthroughFactory.createClipFromTagWalkthrough(it)
            val walkthroughCondition = walkthrough.walkthroughCondition
            val clickCondition = walkthroughManager.getCondition("ClipFromTagWalkthroughClickedCondition")
            walkthroughCondition.addCondition(clickCondition!!)
            val bubbleCounterCondition = walkthroughManager.getCondition("ClipFromTagWalkthroughShowedCondition")
            walkthroughCondition.addCondition(bubbleCounterCondition!!)
            val clipFromTagVisibleCondition = walkthroughManager.getCondition("ClipFromTagVisibleCondition")
            walkthroughCondition.addCondition(clipFromTagVisibleCondition!!)
            val fullscreenCondition = walkthroughManager.getCondition("FullscreenCondition")
            walkthroughCondition.addCondition(fullscreenCondition!!)
            walkthrough.onViewDismiss = {
                (walkthroughManager.getCondition("ClipFromTagWalkthroughClickedCondition") as CounterCondition).increment()
            }

            walkthrough.onConditionChanged = { _, key ->
                when (key) {
                    "ClipFromTagWalkthroughClickedCondition" -> EditTagWalkthroughHiddenEvent(event, tag, computeLeftOffset(), computeRightOffset(), EditTagAction.EDIT_TAG_SAVE_CLIP, true).sendWithAutoAttach(mixpanelAPI, mpPropertyBuilder)
                    "ClipFromTagWalkthroughShowedCondition" -> EditTagWalkthroughHiddenEvent(event, tag, computeLeftOffset(), computeRightOffset(), EditTagAction.EDIT_TAG_SAVE_CLIP, false).sendWithAutoAttach(mixpanelAPI, mpPropertyBuilder)
                }
            }
            walkthrough.onShow = {
                EditTagWalkthroughPresentedEvent(event, tag, computeLeftOffset(), computeRightOffset(), EditTagAction.EDIT_TAG_SAVE_CLIP).sendWithAutoAttach(mixpanelAPI, mpPropertyBuilder)
            }
            it.post { showClipWalkthrough(this@EditTagPresenter, walkthrough) }
        }
    }

    private fun showClipWalkthrough(presenter: EditTagPresenter, walkthrough: Walkthrough) {
        presenter.walkthroughController.addWalkthrough(walkthrough)
    }

    /**
     * Same gating as the offset walkthrough, but it is paired with the offset-moved condition. Its
     * single anchor view is an image placed relative to the right thumb.
     */
    private fun setupTimelineWalkthrough() {
        editTagControls?.let { controls ->
            val adapterLayout = controls.layout
            adapterLayout?.let { layout ->
                val walkthrough = WalkthroughFactory.createTimelineWalkthrough(controls, layout)
                val walkthroughCondition = walkthrough.walkthroughCondition
                val bubbleCounterCondition = walkthroughManager.getCondition("TimelineWalkthroughShowedCondition")
                walkthroughCondition.addCondition(bubbleCounterCondition!!)
                val clickCondition = walkthroughManager.getCondition("TimelineWalkthroughClickedCondition")
                walkthroughCondition.addCondition(clickCondition!!)
                val movedTempCondition = walkthroughManager.getCondition("OffsetIndicatorMovedTempCondition")
                walkthroughCondition.addCondition(movedTempCondition!!)
                val fullscreenCondition = walkthroughManager.getCondition("FullscreenCondition")
                walkthroughCondition.addCondition(fullscreenCondition!!)

                if (bubbleCounterCondition.isSatisfied()) {
                    walkthrough.onViewDismiss = {
                        (walkthroughManager.getCondition("TimelineWalkthroughClickedCondition") as CounterCondition).increment()
                    }

                    walkthrough.onConditionChanged = { _, key ->
                        when (key) {
                            "TimelineWalkthroughClickedCondition" -> EditTagWalkthroughHiddenEvent(event, tag, computeLeftOffset(), computeRightOffset(), EditTagAction.EDIT_TAG_DRAG_TIMELINE, true).sendWithAutoAttach(mixpanelAPI, mpPropertyBuilder)
                            "TimelineWalkthroughShowedCondition",
                            "TimelineMovedTempCondition" -> EditTagWalkthroughHiddenEvent(event, tag, computeLeftOffset(), computeRightOffset(), EditTagAction.EDIT_TAG_DRAG_TIMELINE, false).sendWithAutoAttach(mixpanelAPI, mpPropertyBuilder)
                        }
                    }
                    walkthrough.onShow = {
                        EditTagWalkthroughPresentedEvent(event, tag, computeLeftOffset(), computeRightOffset(), EditTagAction.EDIT_TAG_DRAG_TIMELINE).sendWithAutoAttach(mixpanelAPI, mpPropertyBuilder)
                    }

                    // The anchor's layout params are captured before addView so that their margin
                    // can be changed once the layout has been measured.
                    val timelineImage = walkthrough.builder.anchors[0].view
                    val timelineImageParams = timelineImage.layoutParams as ConstraintLayout.LayoutParams
                    layout.addView(timelineImage)

                    layout.post { positionTimelineImage(layout, timelineImageParams, timelineImage, this, walkthrough) }
                }
            }
        }
    }

    /**
     * Uses the right thumb's left edge x, not its centre. With width 1000, thumb centreX 700, x
     * 680, line centreX 500 and image width 100: space 300 beats offset 200, so the margin is 680
     * + 150 - 50 = 780. With centreX 900 and x 880: space 100 loses to offset 400, so the margin
     * is 880 - 200 - 50 = 630.
     */
    private fun positionTimelineImage(adapterLayout: DoubleSeekBarLayout, timelineImageParams: ConstraintLayout.LayoutParams, timelineImage: View, presenter: EditTagPresenter, walkthrough: Walkthrough) {
        // Center the image in the space right of the thumb if it is wide enough, otherwise between the line and the thumb
        val spaceAfterThumb = adapterLayout.width - adapterLayout.findViewById<Thumb>(ResourceIds.right_thumb)!!.centerX
        val offset = adapterLayout.findViewById<Thumb>(ResourceIds.right_thumb)!!.centerX - adapterLayout.findViewById<ImageView>(ResourceIds.vertical_line)!!.centerX
        if (spaceAfterThumb >= offset) {
            timelineImageParams.marginStart = (adapterLayout.findViewById<Thumb>(ResourceIds.right_thumb)!!.x + spaceAfterThumb / 2 - timelineImage.width / 2).toInt()
        } else {
            timelineImageParams.marginStart = (adapterLayout.findViewById<Thumb>(ResourceIds.right_thumb)!!.x - offset / 2 - timelineImage.width / 2).toInt()
        }
        // Reassigning the params makes the new margin take effect before the walkthrough is
        // registered.
        timelineImage.layoutParams = timelineImageParams
        presenter.walkthroughController.addWalkthrough(walkthrough)
    }

    /**
     * Called when only one handle moved. Each condition is updated only while it still reports
     * satisfied, so the counter stops climbing once its limit flips it.
     */
    private fun updateOffsetWalkthroughStates() {
        val offsetIndicatorMovedTempCondition = walkthroughManager.getConditions()["OffsetIndicatorMovedTempCondition"] as OffsetIndicatorMovedTempCondition
        if (offsetIndicatorMovedTempCondition.isSatisfied()) {
            offsetIndicatorMovedTempCondition.setValue(true)
        }
        val bubbleCounterCondition = walkthroughManager.getConditions()["OffsetIndicatorWalkthroughShowedCondition"] as OffsetIndicatorWalkthroughShowedCondition
        if (bubbleCounterCondition.isSatisfied()) {
            bubbleCounterCondition.increment()
        }
    }

    /**
     * Called for whole-timeline drags once the tag time has changed. It follows the same rule of
     * updating only satisfied conditions.
     */
    private fun updateTimelineWalkthroughStates() {
        val bubbleCounterCondition = walkthroughManager.getConditions()["TimelineWalkthroughShowedCondition"] as TimelineWalkthroughShowedCondition
        if (bubbleCounterCondition.isSatisfied()) {
            bubbleCounterCondition.increment()
        }
        val timelineMovedTempCondition = walkthroughManager.getConditions()["TimelineMovedTempCondition"] as TimelineMovedTempCondition
        if (timelineMovedTempCondition.isSatisfied()) {
            timelineMovedTempCondition.setValue(true)
        }
    }

    /**
     * Body of the debounced runnable. It seeks to the tag time as it stands when the runnable
     * fires, not when it was scheduled.
     */
    private fun notifyTimeChanged(presenter: EditTagPresenter) = presenter.editTagManagerListener.seekTo(presenter.tagForUpdate.time.toLong())

    /**
     * Host-side callbacks. The presenter never touches the player directly and does all seeking
     * and countdown control through this interface.
     */
    interface EditTagListener {
        val currentPosition: Long

        fun onEditFinished()

        fun seekTo(time: Long)

        // Receives absolute range bounds, not offsets from the tag time.
        fun cutClip(cutStartTime: Int, cutEndTime: Int)

        fun saveTag(tag: Tag)

        fun stopCountdown()

        fun startCountdown()
    }
}
