/*
 * show may be called again after hide. Views are added only while they have no parent, and hide
 * only sets them to GONE. Repeated shows reuse the same dim, hint and arrow views instead of
 * stacking copies.
 */
package app.anchor

import android.graphics.PointF
import android.view.View
import android.view.ViewGroup

/**
 * Shows a built walkthrough: adds the hint and its arrow to the container, draws the arrow from
 * the hint anchor to the first target once laid out, and reports a tap on the hint as confirm and
 * a tap on the arrow of a cancelable walkthrough as dismiss (with the condition id).
 */
class WalkthroughView(private val builder: WalkthroughBuilder) {

    private var onConfirm: ((id: String) -> Unit)? = null
    private var onDismiss: ((id: String) -> Unit)? = null
    /**
     * Set by show and cleared by hide. The posted arrow layout checks it, so a hide before that
     * post runs skips the layout.
     */
    private var showing = false
    private var dimView: View? = null

    fun setOnConfirm(listener: ((id: String) -> Unit)?) {
        onConfirm = listener
    }

    fun setOnDismiss(listener: ((id: String) -> Unit)?) {
        onDismiss = listener
    }

    fun isShowing(): Boolean = showing

    fun show() {
        val container = builder.container ?: return
        val hint = builder.mainView ?: return
        if (builder.dimBackground) {
            // Created on the first dimmed show and reused on later shows.
            val dim = dimView ?: View(container.context).also { dimView = it }
            dim.setBackgroundColor(DIM_COLOR)
            if (builder.touchPassThrough) {
                dim.isClickable = false
            } else {
                dim.setOnClickListener { if (builder.isCancelable) dismiss() }
            }
            if (dim.parent == null) {
                container.addView(dim, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            dim.visibility = View.VISIBLE
        }
        if (hint.parent == null) {
            container.addView(hint)
        }
        hint.bringToFront()
        builder.secondaryView?.let { arrow ->
            if (arrow.parent == null) {
                container.addView(arrow, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
            arrow.bringToFront()
            arrow.visibility = View.VISIBLE
            if (builder.isCancelable) {
                arrow.setOnClickListener { dismiss() }
            }
        }
        // Raised again after the full-size arrow, so the hint is drawn above both the dim layer
        // and the arrow.
        hint.bringToFront()
        hint.visibility = View.VISIBLE
        hint.setOnClickListener { if (builder.autoAdvance) confirm() }
        // Posted so the anchor points are read after layout. showing is already true when the post
        // runs, unless hide came first.
        container.post { if (showing) layoutArrow(container) }
        showing = true
    }

    fun hide() {
        dimView?.visibility = View.GONE
        builder.mainView?.visibility = View.GONE
        builder.secondaryView?.visibility = View.GONE
        showing = false
    }

    private fun confirm() {
        hide()
        onConfirm?.invoke(builder.conditionId)
    }

    private fun dismiss() {
        hide()
        onDismiss?.invoke(builder.conditionId)
    }

    private fun layoutArrow(container: ViewGroup) {
        val hint = builder.mainView
        // hintWidth is in dp and is converted with the screen density. For example, 200 dp at
        // density 2.0 sets a width of 400 px.
        if (hint != null && builder.hintWidth > 0f) {
            hint.layoutParams = hint.layoutParams.apply { width = (builder.hintWidth * container.resources.displayMetrics.density).toInt() }
        }
        val arrow = builder.secondaryView ?: return
        // Without a hint anchor or any target, the arrow keeps its previous endpoints. Only the
        // first target is drawn, even when several were added.
        val from = builder.hintAnchor?.getAnchorPoint() ?: return
        val to = builder.anchors.firstOrNull()?.getAnchorPoint() ?: return
        val width = container.width.toFloat()
        val height = container.height.toFloat()
        // Offsets are fractions of the container's size. In a 1000 by 2000 container, a hintOffset
        // of (0.1, -0.05) moves the start by (100, -100) px.
        val start = PointF(from.x + builder.hintOffset.x * width, from.y + builder.hintOffset.y * height)
        val end = PointF(to.x + builder.arrowOffset.x * width, to.y + builder.arrowOffset.y * height)
        arrow.setStartPoint(start.x, start.y)
        arrow.setEndPoint(end.x, end.y)
        arrow.invalidate()
    }

    private companion object {
        /**
         * An ARGB value. The Long literal is narrowed to its Int bit pattern, which is negative.
         */
        const val DIM_COLOR = 0x99000000.toInt()
    }
}
