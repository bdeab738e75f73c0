/*
 * Draws a stroked outer ring and a filled inner disc that share one center, both starting in the
 * annotation circle color. onLayout sets the center and the outer radius from the view's size. The
 * inner radius stays 0, so no disc is visible until setInnerRadius is called. Each setter updates
 * one field and invalidates, and onDraw rebuilds both paths from the current fields.
 */
package com.syvonex.player.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.syvonex.player.R

private const val TAG = "CirclesDrawableView"

/**
 * A custom view that, by design, displays two concentric circles with specific colors and properties.
 */
class CirclesDrawableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var outerRadius: Float = 0.0f
    /**
     * Zero until setInnerRadius supplies a positive value. Layout never touches it.
     */
    private var innerRadius: Float = 0.0f

    private var centerX: Float = 0.0f
    private var centerY: Float = 0.0f

    private val outerPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.annotation_circle_icon_color)
        strokeWidth = 4f
        style = Paint.Style.STROKE
    }

    private val innerPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.annotation_circle_icon_color)
        style = Paint.Style.FILL
    }

    private val outerPath = Path()
    private val innerPath = Path()

    /**
     * height / 2 is integer division before 16f is subtracted. For a height of 101 this gives 50 -
     * 16 = 34f, not 34.5f.
     */
    val innerCircleMaxRadius: Float
        get() = height / 2 - 16f

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        centerX = width / 2.0f
        centerY = height / 2.0f
        // The 4f inset equals the stroke width, so the stroke, which is centered on the path,
        // stays inside the view. A height of 100 gives 46f. Every layout pass overwrites any value
        // set earlier through setOuterRadius.
        outerRadius = height / 2.0f - 4f
    }

    /**
     * Both paths are reset and refilled on each draw, so any center or radius change since the
     * last frame is picked up.
     */
    override fun onDraw(canvas: Canvas) {
        outerPath.reset()
        innerPath.reset()

        outerPath.addCircle(centerX, centerY, outerRadius, Path.Direction.CW)
        innerPath.addCircle(centerX, centerY, innerRadius, Path.Direction.CW)

        canvas?.drawPath(outerPath, outerPaint)
        canvas?.drawPath(innerPath, innerPaint)

    }

    fun setInnerColor(newColor: Int) {
        innerPaint.color = newColor
        invalidate()
    }

    fun setOuterColor(newColor: Int) {
        outerPaint.color = newColor
        invalidate()
    }

    fun setOuterRadius(newRadius: Float) {
        // Zero and negative radii are rejected and only logged, and the previous radius is kept.
        if (newRadius <= 0) {
            Log.d(TAG, "Wrong outerRadius. outerRadius = $newRadius")
            return
        }
        outerRadius = newRadius
        invalidate()
    }

    fun setInnerRadius(newRadius: Float) {
        if (newRadius <= 0) {
            Log.d(TAG, "Wrong innerRadius. innerRadius = $newRadius")
            return
        }
        innerRadius = newRadius
        invalidate()
    }

    /**
     * Resets only the inner color. An outer color set through setOuterColor is left as it is.
     */
    fun applyDefaultColors() {
        Log.d(TAG, "Setting default state")
        setInnerColor(ContextCompat.getColor(context, R.color.annotation_circle_icon_color))
    }
}
