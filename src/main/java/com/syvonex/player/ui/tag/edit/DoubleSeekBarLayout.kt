package com.syvonex.player.ui.tag.edit

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import android.widget.ImageView
import app.core.ResourceIds
import app.tagedit.controller.Constraints
import app.tagedit.controller.Range
import app.ui.centerX
import kotlin.math.abs

/**
 * A time strip with two thumbs bounding the selected range and a vertical line at the current
 * (tag) time. Dragging a thumb moves that bound, keeping the selection at least minRange long,
 * inside allowedRange and around the current time; dragging between the thumbs shifts the
 * selection and the current time together inside totalRange.
 */
class DoubleSeekBarLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private enum class Drag { NONE, LEFT, RIGHT, MOVE }

    var rangeListener: ((Range) -> Unit)? = null
    var timeListener: ((Int) -> Unit)? = null

    var constraints: Constraints = Constraints.default
        private set

    private val leftThumb = Thumb(context).apply { id = ResourceIds.left_thumb }
    private val rightThumb = Thumb(context).apply { id = ResourceIds.right_thumb }
    private val line = ImageView(context).apply { id = ResourceIds.vertical_line }
    private var drag = Drag.NONE
    private var lastX = 0f

    init {
        addView(line, LayoutParams(LINE_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(leftThumb, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(rightThumb, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun setConstraints(constraints: Constraints) {
        this.constraints = constraints
        updatePositions()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updatePositions()
    }

    private fun xOf(time: Int): Float {
        val visible = constraints.visibleRange
        if (visible.length == 0) return 0f
        return (time - visible.lower).toFloat() * width / visible.length
    }

    private fun timeDelta(dx: Float): Int {
        if (width == 0) return 0
        return (dx * constraints.visibleRange.length / width * constraints.multiplier).toInt()
    }

    private fun updatePositions() {
        leftThumb.centerX = xOf(constraints.selectedRange.lower)
        rightThumb.centerX = xOf(constraints.selectedRange.upper)
        line.centerX = xOf(constraints.current)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                drag = when {
                    abs(event.x - leftThumb.centerX) <= leftThumb.width -> Drag.LEFT
                    abs(event.x - rightThumb.centerX) <= rightThumb.width -> Drag.RIGHT
                    event.x > leftThumb.centerX && event.x < rightThumb.centerX -> Drag.MOVE
                    else -> Drag.NONE
                }
                if (drag != Drag.NONE) parent?.requestDisallowInterceptTouchEvent(true)
                return drag != Drag.NONE
            }
            MotionEvent.ACTION_MOVE -> {
                val delta = timeDelta(event.x - lastX)
                if (delta != 0 && drag != Drag.NONE) {
                    lastX = event.x
                    applyDelta(delta)
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                drag = Drag.NONE
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun applyDelta(delta: Int) {
        val c = constraints
        val selected = c.selectedRange
        when (drag) {
            Drag.LEFT -> {
                val lower = (selected.lower + delta)
                    .coerceAtLeast(c.allowedRange.lower)
                    .coerceAtMost(minOf(c.current, selected.upper - c.minRange))
                selected.setBounds(lower, selected.upper)
            }
            Drag.RIGHT -> {
                val upper = (selected.upper + delta)
                    .coerceAtMost(c.allowedRange.upper)
                    .coerceAtLeast(maxOf(c.current, selected.lower + c.minRange))
                selected.setBounds(selected.lower, upper)
            }
            Drag.MOVE -> {
                val shift = delta
                    .coerceAtLeast(c.totalRange.lower - selected.lower)
                    .coerceAtMost(c.totalRange.upper - selected.upper)
                if (shift == 0) return
                selected.shift(shift)
                c.allowedRange.shift(shift)
                c.current += shift
                timeListener?.invoke(c.current)
            }
            Drag.NONE -> return
        }
        updatePositions()
        rangeListener?.invoke(Range(selected.lower, selected.upper))
    }

    private companion object {
        const val LINE_WIDTH = 4
    }
}
