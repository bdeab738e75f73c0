/*
 * Builds the share-button walkthrough for DortaTiaControls and the condition registry it starts
 * from. Unlike the player hints, this hint uses RelativeLayout params pinned to the parent's top
 * with a fixed margin. It also hides the hint's divider and sets an empty description.
 */
package app.walkthrough.conditions

import android.content.res.Resources
import android.graphics.PointF
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.anchor.HorizontalAlignment
import app.anchor.VerticalAlignment
import app.anchor.WalkthroughBuilder
import app.anchor.WalkthroughCounter
import com.syvonex.player.R
import com.syvonex.player.ui.event.editclipdialog.DortaTiaControls
import com.syvonex.walkthrough.HintLayout
import conditions.CompositeCondition
import walkthrough.Walkthrough

object ShareHintFactory {

    fun createShareHint(controls: DortaTiaControls): Walkthrough {
        val context = controls.context
        val builder = WalkthroughBuilder(context)
        val hintLayout = HintLayout(context)
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        // Converts 90 dp to pixels using the system display density, truncated toward zero. For
        // example, at density 2.0 this gives 180 px. The density comes from Resources.getSystem(),
        // not from the controls' context.
        val marginTop = (90 * Resources.getSystem().displayMetrics.density).toInt()
        layoutParams.topMargin = marginTop
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        hintLayout.divider.visibility = View.GONE
        hintLayout.layoutParams = layoutParams
        val container = controls.getView(DortaTiaControls.ViewType.CONTROLS) as ViewGroup
        builder.setCancelable(true)
        builder.setHintLayout(hintLayout)
        builder.setContainer(container)
        builder.anchorHint(
            hintLayout.hint,
            HorizontalAlignment.END,
            VerticalAlignment.CENTER,
            R.id.root_constraint_layout
        )
        // Points at the centre-bottom of the SHARE_BUTTON view; the !! throws if the controls have
        // no such view.
        builder.anchorTarget(
            controls.getView(DortaTiaControls.ViewType.SHARE_BUTTON)!!,
            HorizontalAlignment.CENTER,
            VerticalAlignment.BOTTOM,
            R.id.root_constraint_layout
        )

        builder.setTitle(context.getString(R.string.walkthrough_share_your_clip))
        builder.setDescription("")
        builder.setConditionId("ShareCondition")
        builder.setHintOffset(PointF(0.15f, 0f))
        // Unlike every other hint here, the arrow offset has a vertical part of 1.35 as well as a
        // small horizontal one.
        builder.setArrowOffset(PointF(-0.035f, 1.35f))
        val condition = CompositeCondition("ShareCondition")
        return Walkthrough("ShareCondition", builder, condition)
    }

    /**
     * Fullscreen starts false against an ideal of true. The share-click counter starts at 0 with
     * ideal 0. Share-button visibility starts at View.GONE against 0 (View.VISIBLE).
     */
    fun createFullscreenShareConditions(walkthroughCounter: WalkthroughCounter): ConditionRegistry {
        val conditions = ConditionRegistry()
        conditions.addCondition(FullscreenCondition(false, true))
        conditions.addCondition(ShareButtonClickedCondition(0, 0, walkthroughCounter))
        conditions.addCondition(ShareButtonVisibleCondition(View.GONE, 0))

        return conditions
    }
}
