/*
 * Builds the three hint overlays for the tag editing controls and the registry of conditions they
 * are checked against. Each create method takes the context from EditTagControls and sets up a
 * WalkthroughBuilder. It adds a HintLayout constrained inside the controls layout, anchors the
 * hint and one or more target views, and sets the text. It then wraps the builder and an empty
 * CompositeCondition in a Walkthrough. One id constant is used as the builder's condition id, the
 * composite's name and the walkthrough id. createWalkthroughConditions stands apart and only needs
 * the WalkthroughCounter that its counter conditions share.
 */
package clip.walkthrough

import android.content.Context
import android.graphics.PointF
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.anchor.HorizontalAlignment
import app.anchor.VerticalAlignment
import app.anchor.WalkthroughBuilder
import app.anchor.WalkthroughCounter
import app.core.ResourceIds
import app.walkthrough.conditions.ConditionRegistry
import app.walkthrough.conditions.FullscreenCondition
import com.syvonex.player.R
import com.syvonex.player.ui.tag.edit.DoubleSeekBarLayout
import com.syvonex.player.ui.tag.edit.EditTagControls
import com.syvonex.walkthrough.HintLayout
import conditions.CompositeCondition
import walkthrough.Walkthrough

object WalkthroughFactory {
    /**
     * Each id below is passed three times in its create method, so changing one value changes the
     * walkthrough id, the builder condition id and the composite name together.
     */
    const val CLIP_FROM_TAG_CONDITION_ID = "SaveClipFromTagCondition"
    const val TIMELINE_CONDITION_ID = "TimelineCondition"
    const val OFFSETS_CONDITION_ID = "OffsetsCondition"


    /**
     * Points the hint at the cut-clip menu item. Unlike the other two walkthroughs, it sets a hint
     * width and a description string, leaves touch pass-through off and adds no indicator image.
     */
    fun createClipFromTagWalkthrough(tagControls: EditTagControls): Walkthrough {
        // One context drives the builder, the hint layout and both string lookups.
        val context = tagControls.context;
        val builder = WalkthroughBuilder(context)
        val hintLayout = HintLayout(context)


        // Start and end both go to the parent, so the wrap-content hint is centred horizontally.
        // Vertically it sits between the bottom of edit_tag_title and the top of
        // edit_tag_play_pause.
        hintLayout.apply {
            val layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.bottomToTop = R.id.edit_tag_play_pause;
            layoutParams.topToBottom = R.id.edit_tag_title;
            this.layoutParams = layoutParams
        }

        builder.setDimBackground(true)
        builder.setHintLayout(hintLayout)
        // The container comes from ResourceIds, while the anchor calls below refer to
        // R.id.controls_layout.
        builder.setContainer(tagControls.findViewById(app.core.ResourceIds.controls_layout))
        // Only this walkthrough sets a hint width; the offsets and timeline builders never call
        // setHintWidth.
        builder.setHintWidth(92.0f)
        builder.anchorHint(
            hintLayout.hint,
            HorizontalAlignment.END,
            VerticalAlignment.CENTER,
            R.id.controls_layout
        )

        // The target is an existing view found inside the tag controls, not a new indicator image
        // as in the other two walkthroughs.
        builder.anchorTarget(
            tagControls.findViewById(app.core.ResourceIds.edit_tag_menu_cut_clip),
            HorizontalAlignment.CENTER,
            VerticalAlignment.BOTTOM,
            R.id.controls_layout
        )


        builder.setTitle(context.getString(R.string.walkthrough_clip_from_tag_title))
        builder.setDescription(context.getString(R.string.walkthrough_clip_from_tag_description))
        builder.setConditionId(CLIP_FROM_TAG_CONDITION_ID)
        // The hint and arrow offsets differ per walkthrough; the offsets walkthrough passes (0, 0)
        // for both.
        builder.setHintOffset(PointF(0.1F, 0.1F))
        builder.setArrowOffset(PointF(-.05F, 1F))
        // The composite is created with only its id, and no child conditions are added here.
        val condition = CompositeCondition(CLIP_FROM_TAG_CONDITION_ID)

        return Walkthrough(CLIP_FROM_TAG_CONDITION_ID, builder, condition)
    }


    /**
     * Builds a new registry on each call holding ten conditions. The six counter conditions all
     * share the one counter passed in.
     */
    fun createWalkthroughConditions(counter: WalkthroughCounter): ConditionRegistry {
        val registry = ConditionRegistry()
        // Every condition here starts with its value equal to its ideal except
        // ClipFromTagVisibleCondition, for example 0 and 0 or false and false.
        registry.addCondition(TimelineWalkthroughShowedCondition(0, 0, counter));
        registry.addCondition(TimelineWalkthroughClickedCondition(0, 0, counter));
        registry.addCondition(OffsetIndicatorMovedTempCondition(false, false));
        registry.addCondition(ClipFromTagWalkthroughShowedCondition(0, 0, counter));
        registry.addCondition(ClipFromTagWalkthroughClickedCondition(0, 0, counter));
        registry.addCondition(
            OffsetIndicatorWalkthroughShowedCondition(
                0,
                0, counter
            )
        );
        registry.addCondition(
            OffsetIndicatorWalkthroughClickedCondition(
                0,
                0, counter
            )
        );
        registry.addCondition(TimelineMovedTempCondition(false, false));
        // This is the only entry whose starting value of 4 differs from its ideal of 0.
        registry.addCondition(ClipFromTagVisibleCondition(0, 4))
        // FullscreenCondition comes from app.walkthrough.conditions, unlike the other conditions,
        // which are defined in this package.
        registry.addCondition(FullscreenCondition(true, true))
        return registry
    }

    /**
     * Places a drag indicator over each seek bar thumb and anchors both as targets of one hint. It
     * lets touches pass through and is the only walkthrough that turns auto-advance off.
     */
    fun createOffsetsWalkthrough(
        tagControls: EditTagControls,
        doubleSeekBarLayout: DoubleSeekBarLayout
    ): Walkthrough {

        val context = tagControls.context;
        val builder = WalkthroughBuilder(context)
        // getDimension returns a Float in pixels, and toInt drops the fraction, so 12.7 becomes 12
        // pixels of padding on every side.
        val padding = context.resources.getDimension(R.dimen.padding_walkthrough_image).toInt()
        val leftLayout = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        // Constraining all four edges to left_thumb centres the wrap-content image on that thumb
        // in both directions.
        leftLayout.apply {
            startToStart = R.id.left_thumb
            endToEnd = R.id.left_thumb
            topToTop = R.id.left_thumb
            bottomToBottom = R.id.left_thumb
        }

        val leftImage = ImageView(context)
        leftImage.setImageResource(R.drawable.drag_left)
        leftImage.setPadding(padding, padding, padding, padding)
        leftImage.layoutParams = leftLayout
        // Both indicators are created invisible, and nothing in this method makes them visible.
        leftImage.visibility = View.INVISIBLE
        // Fixed ids let other code find the two indicators by walkthrough_left_indicator and
        // walkthrough_right_indicator.
        leftImage.id = R.id.walkthrough_left_indicator

        val rightLayout = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        // This mirrors the left indicator but is centred on right_thumb.
        rightLayout.apply {
            startToStart = R.id.right_thumb
            endToEnd = R.id.right_thumb
            topToTop = R.id.right_thumb
            bottomToBottom = R.id.right_thumb
        }

        val rightImage = ImageView(context)
        rightImage.setImageResource(R.drawable.drag_right)
        rightImage.setPadding(padding, padding, padding, padding)
        rightImage.layoutParams = rightLayout
        rightImage.visibility = View.INVISIBLE
        rightImage.id = R.id.walkthrough_right_indicator

        val hintLayout = HintLayout(context)

        // The hint sits between the bottom of edit_tag_play_pause and the bottom of the seek bar
        // layout, using that view's runtime id.
        hintLayout.apply {
            val layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.topToBottom = R.id.edit_tag_play_pause;
            layoutParams.bottomToBottom = doubleSeekBarLayout.id;
            this.layoutParams = layoutParams
        }

        builder.setDimBackground(true)
        builder.setHintLayout(hintLayout)
        builder.setContainer(tagControls.findViewById(app.core.ResourceIds.controls_layout))
        // Both this walkthrough and the timeline one set the description directly instead of
        // loading a string resource.
        builder.setDescription("")
        builder.setTouchPassThrough(true)
        // The hint is anchored to the end and bottom of controls_layout, where the clip
        // walkthrough uses the vertical centre.
        builder.anchorHint(
            hintLayout.hint,
            HorizontalAlignment.END,
            VerticalAlignment.BOTTOM,
            R.id.controls_layout
        )

        // Two targets are anchored on the same builder, one for each thumb, and both use centre
        // and top alignment.
        builder.anchorTarget(
            leftImage,
            HorizontalAlignment.CENTER,
            VerticalAlignment.TOP,
            R.id.controls_layout
        )

        builder.anchorTarget(
            rightImage,
            HorizontalAlignment.CENTER,
            VerticalAlignment.TOP,
            R.id.controls_layout
        )

        builder.setTitle(context.getString(R.string.walkthrough_handles_title))

        builder.setConditionId(OFFSETS_CONDITION_ID)
        builder.setHintOffset(PointF(0.0F, 0.0F))
        builder.setArrowOffset(PointF(0.0F, 0.0F))
        // Only this walkthrough calls setAutoAdvance, and it passes false.
        builder.setAutoAdvance(false)
        val condition = CompositeCondition(OFFSETS_CONDITION_ID)

        return Walkthrough(OFFSETS_CONDITION_ID, builder, condition)
    }

    /**
     * Places one drag_both indicator at the start of bar_with_limit and anchors a hint to it.
     * Touch pass-through is on and auto-advance is left unset.
     */
    fun createTimelineWalkthrough(
        tagControls: EditTagControls,
        doubleSeekBarLayout: DoubleSeekBarLayout
    ): Walkthrough {

        val context = tagControls.context;
        val builder = WalkthroughBuilder(context)

        val timelineLayout = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        // With start and end both constrained, a horizontalBias of 0 pushes the wrap-content image
        // to the start edge of bar_with_limit instead of the centre. Top and bottom constraints
        // centre it vertically.
        timelineLayout.apply {
            startToStart = R.id.bar_with_limit
            endToEnd = R.id.bar_with_limit
            topToTop = R.id.bar_with_limit
            horizontalBias = 0F
            bottomToBottom = R.id.bar_with_limit
        }

        val padding = context.resources.getDimension(R.dimen.padding_walkthrough_image).toInt()
        val image = ImageView(context)
        image.setImageResource(R.drawable.drag_both)
        image.setPadding(padding, padding, padding, padding)
        image.layoutParams = timelineLayout
        // The image starts invisible and, unlike the offset indicators, gets no view id.
        image.visibility = View.INVISIBLE

        val hintLayout = HintLayout(context)

        hintLayout.apply {
            val layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.topToBottom = R.id.edit_tag_play_pause;
            layoutParams.bottomToBottom = doubleSeekBarLayout.id;
            this.layoutParams = layoutParams
        }

        builder.setDimBackground(true)
        builder.setHintLayout(hintLayout)
        builder.setContainer(tagControls.findViewById(ResourceIds.controls_layout))
        builder.setDescription("")
        builder.setTouchPassThrough(true)
        builder.anchorHint(
            hintLayout.hint,
            HorizontalAlignment.END,
            VerticalAlignment.BOTTOM,
            R.id.controls_layout
        )

        builder.anchorTarget(
            image,
            HorizontalAlignment.CENTER,
            VerticalAlignment.TOP,
            R.id.controls_layout
        )

        builder.setTitle(context.getString(R.string.walkthrough_timeline_title))
        builder.setConditionId(TIMELINE_CONDITION_ID)
        // Hint offset (0.05, 0.05) and arrow offset (0.1, -0.15) apply only to this walkthrough.
        builder.setHintOffset(PointF(0.05F, 0.05F))
        builder.setArrowOffset(PointF(0.1F, -.15F))
        val condition = CompositeCondition(TIMELINE_CONDITION_ID)

        return Walkthrough(TIMELINE_CONDITION_ID, builder, condition)
    }
}
