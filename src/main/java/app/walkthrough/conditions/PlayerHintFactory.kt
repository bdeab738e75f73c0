/*
 * Builds the player walkthrough setup: a registry of starting condition values and two hints, one
 * aimed at the add-tag control and one at the cut-clip control. Both hint methods follow the same
 * sequence. They create a HintLayout constrained inside the controls container, then configure a
 * WalkthroughBuilder with container, anchors, text and offsets. Finally they wrap it, with an
 * empty CompositeCondition, in a Walkthrough. Each hint passes the same id string to the builder,
 * the CompositeCondition and the Walkthrough.
 */
package app.walkthrough.conditions

import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.anchor.HorizontalAlignment
import app.anchor.VerticalAlignment
import app.anchor.WalkthroughBuilder
import app.anchor.WalkthroughCounter
import com.syvonex.player.R
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.event.player.PlayerControls
import com.syvonex.walkthrough.HintLayout
import conditions.CompositeCondition
import walkthrough.Walkthrough

object PlayerHintFactory {

    /**
     * Each subclass takes its value first and its ideal second, and hands them on as ideal then
     * value. For example, ClipVisibleCondition starts at View.GONE with ideal 0, which is
     * View.VISIBLE. TagCountCondition starts at -1 against an ideal of 0.
     */
    fun createPlayerConditions(walkthroughCounter: WalkthroughCounter): ConditionRegistry {
        val conditions = ConditionRegistry()
        conditions.addCondition(FullscreenCondition(false, true))
        conditions.addCondition(TagCountCondition(-1, 0))
        conditions.addCondition(TagsRequestRequiredCondition(0, 1))
        conditions.addCondition(AddTagVisibleCondition(0, 0))
        conditions.addCondition(TagClickedCondition(0, 0, walkthroughCounter))
        conditions.addCondition(ClipClickedCondition(0, 0, walkthroughCounter))
        conditions.addCondition(ClipVisibleCondition(View.GONE, 0))
        return conditions
    }

    fun createAddTagHint(controls: PlayerControls, playMode: StreamType): Walkthrough {
        val context = controls.context
        val builder = WalkthroughBuilder(context)
        val hintLayout = HintLayout(context)
        val layoutParams = ConstraintLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // Centres the hint horizontally in the parent and places it vertically between the bottom
        // of play_pause and the bottom of the parent.
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.topToBottom = R.id.play_pause
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        hintLayout.layoutParams = layoutParams
        // The cast fails if the CONTROLS view is null or is not a ViewGroup.
        val container = controls.getView(PlayerControls.ViewType.CONTROLS) as ViewGroup
        builder.setCancelable(true)
        builder.setHintLayout(hintLayout)
        builder.setContainer(container)
        builder.anchorHint(
            hintLayout.hint,
            HorizontalAlignment.END,
            VerticalAlignment.CENTER,
            R.id.playback_controls
        )
        // The !! throws if the controls have no ADD_TAG view, so this hint can only be built once
        // that view exists.
        builder.anchorTarget(
            controls.getView(PlayerControls.ViewType.ADD_TAG)!!,
            HorizontalAlignment.START,
            VerticalAlignment.CENTER,
            R.id.playback_controls
        )
        // Only StreamType.PANORAMIC gets the pano title; every other stream type falls to the HD
        // title.
        builder.setTitle(
            context.getString(
                if (playMode == StreamType.PANORAMIC) {
                    R.string.walkthrough_add_tag_title_pano
                } else {
                    R.string.walkthrough_add_tag_title_hd
                }
            )
        )
        builder.setDescription(context.getString(R.string.walkthrough_add_tag_description))
        builder.setConditionId("TagCondition")
        // The hint and its arrow are shifted by equal and opposite horizontal amounts (0.15 and
        // -0.15), with no vertical shift.
        builder.setHintOffset(PointF(0.15f, 0f))
        builder.setArrowOffset(PointF(-0.15f, 0f))
        // Created with only its id; no sub-conditions are added here.
        val condition = CompositeCondition("TagCondition")
        return Walkthrough("TagCondition", builder, condition)
    }

    /**
     * Built the same way as createAddTagHint. It differs in four ways: the vertical placement, the
     * CUT_CLIP target, the clip strings and the ClipsCondition id.
     */
    fun createClipHint(controls: PlayerControls, playMode: StreamType): Walkthrough {
        val context = controls.context
        val builder = WalkthroughBuilder(context)
        val hintLayout = HintLayout(context)
        val layoutParams = ConstraintLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        // Vertically bounded between the bottom of the name view and the top of play_pause, rather
        // than reaching the parent's bottom.
        layoutParams.topToBottom = R.id.name
        layoutParams.bottomToTop = R.id.play_pause
        hintLayout.layoutParams = layoutParams
        val container = controls.getView(PlayerControls.ViewType.CONTROLS) as ViewGroup
        builder.setCancelable(true)
        builder.setHintLayout(hintLayout)
        builder.setContainer(container)
        builder.anchorHint(
            hintLayout.hint,
            HorizontalAlignment.END,
            VerticalAlignment.CENTER,
            R.id.playback_controls
        )
        builder.anchorTarget(
            controls.getView(PlayerControls.ViewType.CUT_CLIP)!!,
            HorizontalAlignment.START,
            VerticalAlignment.CENTER,
            R.id.playback_controls
        )

        builder.setTitle(
            context.getString(
                if (playMode == StreamType.PANORAMIC) {
                    R.string.walkthrough_clip_title_pano
                } else {
                    R.string.walkthrough_clip_title_hd
                }
            )
        )
        builder.setDescription(context.getString(R.string.walkthrough_clip_description))
        builder.setConditionId("ClipsCondition")
        builder.setHintOffset(PointF(0.15f, 0f))
        builder.setArrowOffset(PointF(-0.15f, 0f))
        val condition = CompositeCondition("ClipsCondition")
        return Walkthrough("ClipsCondition", builder, condition)
    }
}
