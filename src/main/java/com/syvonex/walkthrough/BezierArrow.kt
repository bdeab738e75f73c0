/*
 * Draws a cubic Bézier line from a start point toward an end point and adds a filled triangular
 * arrowhead whose tip sits on the end point. Everything is configured from XML attributes, with
 * setters for later changes. The two control points are the start and end points offset by
 * firstDelta and secondDelta. updateGeometry recomputes the handles, the point where the line
 * stops and the arrowhead corners whenever a point or delta changes, and onDraw only turns those
 * cached points into paths. The setters recompute geometry but don't request a redraw themselves.
 */
package com.syvonex.walkthrough

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import app.anchor.BezierCurve
import com.syvonex.player.R
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

class BezierArrow @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePath = Path()
    private val arrowPath = Path()
    /**
     * Distance from the tip to each wing corner of the arrowhead.
     */
    private val arrowRadius: Float

    private val arrowAngle: Float
    /**
     * A var because setArrowAnchor replaces it. It holds a curve parameter in the range 0 to 1,
     * not a percentage.
     */
    private var arrowAnchor: Float
    private val startPoint: PointF
    private val endPoint: PointF
    private val firstDelta: PointF
    private val secondDelta: PointF

    /**
     * Derived points that updateGeometry rewrites in place instead of reallocating on each update.
     */
    private val startHandle = PointF()
    private val endHandle = PointF()
    private val anchorPoint = PointF()
    private val leftWing = PointF()
    private val rightWing = PointF()
    private val tipPoint = PointF()

    init {
        val typedArray = context.obtainStyledAttributes(
            attrs, R.styleable.BezierArrow, defStyleAttr, R.style.WalkthroughStyle
        )
        val fromX = typedArray.getFloat(R.styleable.BezierArrow_fromX, 0f)
        val fromY = typedArray.getFloat(R.styleable.BezierArrow_fromY, 0f)
        val toX = typedArray.getFloat(R.styleable.BezierArrow_toX, 0f)
        val toY = typedArray.getFloat(R.styleable.BezierArrow_toY, 0f)
        val dx1 = typedArray.getFloat(R.styleable.BezierArrow_firstDeltaX, 0f)
        val dy1 = typedArray.getFloat(R.styleable.BezierArrow_firstDeltaY, 0f)
        val dx2 = typedArray.getFloat(R.styleable.BezierArrow_secondDeltaX, 0f)
        val dy2 = typedArray.getFloat(R.styleable.BezierArrow_secondDeltaY, 0f)
        val strokeWidth = typedArray.getDimension(R.styleable.BezierArrow_line_width, 6f)
        val strokeColor = typedArray.getColor(R.styleable.BezierArrow_line_color, Color.parseColor("#f5a623"))
        arrowRadius = typedArray.getDimension(R.styleable.BezierArrow_arrow_radius, 80f)
        // The attribute is in degrees (default 15) and is converted once to radians for cos and
        // sin. It is the angle between each wing and the line's final direction, so the head opens
        // by twice this value.
        arrowAngle = Math.toRadians(typedArray.getFloat(R.styleable.BezierArrow_arrow_angle, 15f).toDouble()).toFloat()
        // The percentage becomes a fraction of the curve parameter. The default of 98 becomes
        // 0.98, so the stroked line stops just short of endPoint and leaves the last stretch to
        // the arrowhead.
        arrowAnchor = typedArray.getFloat(R.styleable.BezierArrow_arrow_anchor, 98f) / 100
        typedArray.recycle()

        startPoint = PointF(fromX, fromY)
        endPoint = PointF(toX, toY)
        firstDelta = PointF(dx1, dy1)
        secondDelta = PointF(dx2, dy2)

        linePaint.apply {
            style = Paint.Style.STROKE
            color = strokeColor
            this.strokeWidth = strokeWidth
            strokeCap = Paint.Cap.ROUND
        }
        fillPaint.apply {
            style = Paint.Style.FILL
            color = strokeColor
        }

        // Geometry is computed once here because onDraw only reads the cached points and never
        // calls updateGeometry.
        updateGeometry()
    }

    fun setEndPoint(x: Float, y: Float) {
        endPoint.x = x
        endPoint.y = y
        updateGeometry()
    }

    fun setFirstDelta(x: Float, y: Float) {
        firstDelta.x = x
        firstDelta.y = y
        updateGeometry()
    }

    fun setSecondDelta(x: Float, y: Float) {
        secondDelta.x = x
        secondDelta.y = y
        updateGeometry()
    }

    fun setStartPoint(x: Float, y: Float) {
        startPoint.x = x
        startPoint.y = y
        updateGeometry()
    }

    private fun updateGeometry() {
        startHandle.x = startPoint.x + firstDelta.x
        startHandle.y = startPoint.y + firstDelta.y
        endHandle.x = endPoint.x + secondDelta.x
        endHandle.y = endPoint.y + secondDelta.y

        // Evaluates the full curve at arrowAnchor. With 0.98 this is a point close to endPoint,
        // and it sets both where the line ends and which way the head points.
        val pos = BezierCurve(startPoint, startHandle, endHandle, endPoint).pointAt(arrowAnchor)
        anchorPoint.x = pos.x
        anchorPoint.y = pos.y

        // The angle runs from endPoint back toward the anchor, so the wings are placed behind the
        // tip. Example: endPoint (100,100) with anchor (90,100) gives π. With 15° and radius 80,
        // leftWing lands at about (22.7, 120.7) and rightWing at about (22.7, 79.3). If the anchor
        // coincides with endPoint, atan2(0, 0) is 0 and the wings lie along +x.
        val baseAngle = angleBetween(endPoint, anchorPoint)

        leftWing.x = endPoint.x + cos(baseAngle - arrowAngle) * arrowRadius
        leftWing.y = endPoint.y + sin(baseAngle - arrowAngle) * arrowRadius
        rightWing.x = endPoint.x + cos(baseAngle + arrowAngle) * arrowRadius
        rightWing.y = endPoint.y + sin(baseAngle + arrowAngle) * arrowRadius

        tipPoint.x = endPoint.x
        tipPoint.y = endPoint.y
    }

    override fun onDraw(canvas: Canvas) {
        linePath.reset()
        linePath.moveTo(startPoint.x, startPoint.y)
        // The line keeps both handles of the full curve but ends at anchorPoint instead of
        // endPoint. The triangle drawn next fills the gap up to the tip.
        linePath.cubicTo(startHandle.x, startHandle.y, endHandle.x, endHandle.y, anchorPoint.x, anchorPoint.y)
        canvas.drawPath(linePath, linePaint)

        arrowPath.reset()
        // Closing the path from the right wing back through the tip to the left wing makes a
        // filled triangle.
        arrowPath.moveTo(leftWing.x, leftWing.y)
        arrowPath.lineTo(rightWing.x, rightWing.y)
        arrowPath.lineTo(tipPoint.x, tipPoint.y)
        arrowPath.close()
        canvas.drawPath(arrowPath, fillPaint)
    }

    private fun angleBetween(start: PointF, end: PointF): Float {
        return atan2(end.y - start.y, end.x - start.x)
    }

    /**
     * Takes a percentage, like the XML attribute. For example, 50 becomes the curve parameter 0.5.
     */
    fun setArrowAnchor(arrowAnchor: Float) {
        this.arrowAnchor = arrowAnchor / 100
        updateGeometry()
    }
}
