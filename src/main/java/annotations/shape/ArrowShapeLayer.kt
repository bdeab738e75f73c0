/*
 * Draws an editable arrow: a quadratic curve from start through a control point to end, with a
 * triangular head at the start point and three yellow handle circles. Touches enter through
 * onTouchEvent. A down event records the touch and shows or hides the handles. Move events are
 * accepted only while the state is SELECTED; each one either moves one point or translates the
 * whole arrow. Every change ends in updateForControlType, which rebuilds the curve, hit-test path,
 * arrowhead and handles in a fixed order. toDrawable converts the pixel points back to relative
 * coordinates.
 */
package annotations.shape

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Region
import android.util.Log
import android.view.MotionEvent
import app.geometry.BezierCurve
import app.res.drawable.IntersectablePath
import app.util2.ColorFormatter
import app.util2.CoordinatesConverter
import app.util2.CoordinatesConverter.pixelsToRelative
import app.util2.CoordinatesConverter.relativeToPointF
import app.util2.CoordinatesConverter.toFloatArray
import app.util2.CoordinatesConverter.toPointF
import com.syvonex.annotations.data.drawable.ArrowDrawable
import com.syvonex.annotations.data.drawable.Transform
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

internal class ArrowShapeLayer(private val drawable: ArrowDrawable) : AnnotationShape(drawable.shapeParams, drawable.isInitial) {

    private companion object {
        const val TAG = "ArrowShapeLayer"

        /**
         * Handle circle radius in pixels; HIT_RADIUS, 15, pads the handle boxes and sizes the
         * square used to hit-test the curve.
         */
        const val RADIUS = 30f

        val HIT_RADIUS = RADIUS / 2f
    }

    private enum class ControlType {
        START, CENTER, END
    }

    private val strokePaint: Paint

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = drawable.strokeWidth
        color = Color.YELLOW
        style = Paint.Style.FILL
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
    }

    /**
     * Clip area passed to linePath, sized to the annotations view at construction time.
     */
    private val region = Region(0, 0, drawable.shapeParams.annotationsView.width, drawable.shapeParams.annotationsView.height)

    /**
     *  Path of the curve used to test whether a touch hits the line.
     */
    private val linePath = IntersectablePath(region)
    private val curvePath = Path()
    private var start = PointF()
    private var end = PointF()
    /**
     * init and every updateLinePath or updateCurvePath call make control and controlPoint refer to
     * the same PointF, so translate moves the control point by changing controlPoint alone.
     */
    private var control = PointF()
    private var controlPoint = PointF()
    private val headPath = Path()
    private val leftWing = PointF()
    private val rightWing = PointF()
    private val arrowTip = PointF()
    private var touchX = 0f
    private var touchY = 0f
    private val startHandle = Path()
    private val controlHandle = Path()
    private val endHandle = Path()
    private val wingAngle = Math.toRadians(20.0).toFloat()
    private var angle: Float

    init {
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = CoordinatesConverter.relativeXToPixels(drawable.strokeWidth)
            color = Color.parseColor(drawable.strokeColor)
            style = Paint.Style.STROKE
        }

        // Initial drawables supply points that are used as given; other drawables hold relative
        // coordinates, which are converted to pixels here.
        if (drawable.isInitial) {
            start = toPointF(drawable.start)
            end = toPointF(drawable.end)
            controlPoint.set(toPointF(drawable.control))
        } else {
            start = relativeToPointF(drawable.start)
            end = relativeToPointF(drawable.end)
            controlPoint.set(relativeToPointF(drawable.control))
        }
        control = controlPoint

        angle = angleBetween(start, control)

        updateWings()
        updatePaths()

        if (state == ShapeState.SELECTED) {
            showHandles()
        }
    }

    override val paint: Paint
        get() = strokePaint

    /**
     * Any state other than DEFAULT shows the handles, SCALING, TRANSFORMATION and ROTATION
     * included; the handles are updated before the base class stores the value.
     */
    override var state: ShapeState
        get() = super.state
        set(value) {
            if (value == ShapeState.DEFAULT) {
                hideHandles()
            } else {
                showHandles()
            }
            super.state = value
        }

    override fun onTouchEvent(event: MotionEvent) = when(event.action) {
        MotionEvent.ACTION_DOWN -> handleActionDown(event)
        MotionEvent.ACTION_MOVE -> handleActionMove(event)
        else                    -> false
    }

    /**
     * Reuses the down handler, so a hit test also records the touch position and shows or hides
     * the handles.
     */
    override fun containsTouch(event: MotionEvent) = handleActionDown(event)

    override fun onColorChanged(newColor: Int) {
        drawable.strokeColor = ColorFormatter.toHex(newColor)
        paint.color = newColor
    }

    override fun onWidthChanged(newWidth: Float) {
        drawable.strokeWidth = newWidth
        paint.strokeWidth = CoordinatesConverter.relativeXToPixels(newWidth)
    }

    /**
     * path already holds the curve and the arrowhead; hidden handles have empty paths and paint
     * nothing.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(path, paint)
        canvas.drawPath(startHandle, fillPaint)
        canvas.drawPath(controlHandle, fillPaint)
        canvas.drawPath(endHandle, fillPaint)
    }

    override fun translate(deltaX: Float, deltaY: Float) {
        if (deltaX != 0f || deltaY != 0f) {
            Log.d(TAG, "Transforming...")
            Log.d(TAG, "deltaX = $deltaX deltaY = $deltaY")
            Log.d(TAG, "start.x = ${start.x} start.y = ${start.y}")
            val newStartX = start.x + deltaX
            val newStartY = start.y + deltaY
            Log.d(TAG, "newStartX = $newStartX newStartY = $newStartY")
            start.set(newStartX, newStartY)
            Log.d(TAG, "controlPoint.x = ${controlPoint.x} controlPoin.y = ${controlPoint.y}")
            val newControlX = controlPoint.x + deltaX
            val newControlY = controlPoint.y + deltaY
            Log.d(TAG, "newControlX = $newControlX newControlY = $newControlY")
            controlPoint.set(newControlX, newControlY)
            Log.d(TAG, "end.x = ${end.x} end.y = ${end.y}")
            val newEndX = end.x + deltaX
            val newEndY = end.y + deltaY
            end.set(newEndX, newEndY)
            Log.d(TAG, "newEndX = $newEndX newEndY = $newEndY")

            // Each call rebuilds the curve and the middle handle. The START and END calls also
            // redraw the end-handle circles at the moved points, even when the handles were
            // hidden.
            updateForControlType(ControlType.START)
            updateForControlType(ControlType.CENTER)
            updateForControlType(ControlType.END)
            invalidateView()
        } else {
            Log.d(TAG, "Shape has not been moved. deltaX = $deltaX deltaY = $deltaY. No reason to transform")
        }
    }

    /**
     * Position, size and anchor are fixed because the arrow is stored by its three relative
     * points; only rotation comes from the base class.
     */
    override fun toDrawable(): ArrowDrawable {
        val startCoord = toFloatArray(start)
        val control = toFloatArray(controlPoint)
        val endCoord = toFloatArray(end)
        return ArrowDrawable(
            id = drawable.id,
            size = floatArrayOf(1f, 1f),
            position = floatArrayOf(0.5f, 0.5f),
            start = pixelsToRelative(startCoord),
            control = pixelsToRelative(control),
            end = pixelsToRelative(endCoord),
            strokeWidth = CoordinatesConverter.pixelToRelativeX(paint.strokeWidth),
            strokeColor = ColorFormatter.toHex(paint.color),
            appearAtTime = drawable.appearAtTime,
            disappearAtTime = drawable.disappearAtTime,
            transform = Transform(rotation, floatArrayOf(0f, 0f), floatArrayOf(0.5f, 0.5f)),
            anchor = floatArrayOf(0.5f, 0.5f),
            shapeParams = drawable.shapeParams
        )
    }

    /**
     * Traces start, left wing, right wing and back to start (arrowTip equals start), a closed
     * triangle stroked with the line paint. It appends to path, so it must run after
     * updateCurvePath resets path.
     */
    private fun updateArrowHead() {
        headPath.reset()
        headPath.moveTo(start.x, start.y)
        headPath.lineTo(leftWing.x, leftWing.y)
        headPath.lineTo(rightWing.x, rightWing.y)
        headPath.lineTo(arrowTip.x, arrowTip.y)
        path.addPath(headPath)
    }

    /**
     * The middle handle sits on the curve at parameter 0.5, not on the control point.
     */
    private fun updateControlHandle() {
        val curve = BezierCurve(start, control, end)
        val point = curve.pointAt(0.5f)
        controlHandle.reset()
        controlHandle.addCircle(point.x, point.y, RADIUS, Path.Direction.CW)
    }

    private fun updatePaths() {
        updateCurvePath(control)
        updateLinePath(control)
        updateArrowHead()
    }

    /**
     * Holds only the curve, with no arrowhead, so isOnLine ignores touches on the wings.
     */
    private fun updateLinePath(control: PointF) {
        controlPoint = control
        linePath.reset()
        linePath.moveTo(start.x, start.y)
        linePath.quadTo(control.x, control.y, end.x, end.y)
    }

    private fun updateCurvePath(control: PointF) {
        controlPoint = control
        curvePath.reset()
        curvePath.moveTo(start.x, start.y)
        curvePath.quadTo(control.x, control.y, end.x, end.y)
        path.reset()
        path.addPath(curvePath)
    }

    /**
     * Turns a finger position on the middle handle into a control point. At t = 0.5, term1 = -0.5
     * / 0.5 = -1, so factor is 1 and the result is 2·newPoint − intersection. For example, finger
     * (150, 80) and intersection (100, 100) give (200, 60). If the two lines are parallel, the
     * finger position is returned unchanged.
     */
    private fun computeControlPoint(t: Float, newPoint: PointF): PointF {
        val term1 = 2f * t * (t - 1) / (1 + 2f * t * (t - 1))
        val factor = abs(term1)

        val curve = BezierCurve(start, PointF(), end)
        val curvePoint = curve.pointAt(0.5f)
        val intersectionPoint = lineIntersection(PointF(), curvePoint, start, end)

        if (intersectionPoint != null) {
            val controlX = newPoint.x - (intersectionPoint.x - newPoint.x) / factor
            val controlY = newPoint.y - (intersectionPoint.y - newPoint.y) / factor
            return PointF(controlX, controlY)
        }

        return newPoint
    }

    /**
     * Wing tips lie 80 px from start at angle ± 20°. With start (0, 0) and angle 0 they fall near
     * (75.2, −27.4) and (75.2, 27.4), so the head opens toward the control point.
     */
    private fun updateWings() {
        leftWing.x = start.x + cos(angle - wingAngle) * 80
        leftWing.y = start.y + sin(angle - wingAngle) * 80
        rightWing.x = start.x + cos(angle + wingAngle) * 80
        rightWing.y = start.y + sin(angle + wingAngle) * 80
        arrowTip.x = start.x
        arrowTip.y = start.y
    }

    /**
     * Intersection of the infinite lines p1–p2 and p3–p4 in determinant form. d is zero when the
     * lines are parallel or a pair of points coincides, and null is returned then.
     */
    private fun lineIntersection(p1: PointF, p2: PointF, p3: PointF, p4: PointF): PointF? {
        val d = (p1.x - p2.x) * (p3.y - p4.y) - (p1.y - p2.y) * (p3.x - p4.x)
        if (d == 0f) {
            return null
        }
        val xi = ((p1.x * p2.y - p1.y * p2.x) * (p3.x - p4.x) - (p1.x - p2.x) * (p3.x * p4.y - p3.y * p4.x)) / d
        val yi = ((p1.x * p2.y - p1.y * p2.x) * (p3.y - p4.y) - (p1.y - p2.y) * (p3.x * p4.y - p3.y * p4.x)) / d
        return PointF(xi, yi)
    }

    private fun angleBetween(first: PointF, second: PointF) = atan2(second.y - first.y, second.x - first.x)

    /**
     * A handle circle of radius 30 gives a 60 px box, padded to 90 × 90. A hidden handle's path is
     * empty, so its box is empty and contains no point.
     */
    private fun boundsWithMargin(input: Path): RectF {
        val result = RectF()
        if (input.isEmpty) return result
        input.computeBounds(result, false)
        result.left -= HIT_RADIUS
        result.top -= HIT_RADIUS
        result.right += HIT_RADIUS
        result.bottom += HIT_RADIUS
        return result
    }

    /**
     * Runs on move events despite its name. The first matching box wins, so start beats control
     * and control beats end where boxes overlap. A dragged handle is moved to the finger, so the
     * next event stays inside its 90 px box while the finger moves under 45 px per axis between
     * events.
     */
    private fun handleTouchDown(startHandle: RectF, controlHandle: RectF, endHandle: RectF, motion: MotionEvent) {
        val x = motion.x
        val y = motion.y

        when {
            hitTest(startHandle, x, y) -> {
                Log.d(TAG, "Movement on start control path")
                start.set(x, y)
                updateForControlType(ControlType.START)
                state = ShapeState.SELECTED
            }
            hitTest(controlHandle, x, y) -> {
                Log.d(TAG, "Movement on control path")
                val convertedPoint = PointF(x, y)
                // The finger gives the wanted middle-handle position. The update that follows
                // makes controlPoint refer to this new object.
                control = computeControlPoint(0.5f, convertedPoint)
                updateForControlType(ControlType.CENTER)
                state = ShapeState.SELECTED
            }
            hitTest(endHandle, x, y) -> {
                Log.d(TAG, "Movement on end control path")
                end.set(x, y)
                updateForControlType(ControlType.END)
                state = ShapeState.SELECTED
            }
            isOnLine(x, y) || state == ShapeState.TRANSFORMATION -> {
                Log.d(TAG, "Movement on line path")
                val deltaX = motion.x - touchX
                val deltaY = motion.y - touchY
                touchX = motion.x
                touchY = motion.y
                translate(deltaX, deltaY)
            }
            else -> {
                Log.d(TAG, "Movement outside path")
                // Going through the setter hides the handles, and handleActionMove then refuses
                // further moves.
                state = ShapeState.DEFAULT
            }
        }
    }

    /**
     * Records the touch first, so a following drag measures its delta from here. Returns whether
     * the touch hits a handle box or lies near the curve; handles are shown or hidden, but the
     * state is left alone.
     */
    private fun handleActionDown(motion: MotionEvent): Boolean {
        touchX = motion.x
        touchY = motion.y

        // Hidden handles give empty boxes, so only the curve can be hit until the handles are
        // shown.
        val startBounds = boundsWithMargin(startHandle)
        val controlBounds = boundsWithMargin(controlHandle)
        val endBounds = boundsWithMargin(endHandle)

        return when {
            isInside(startBounds, touchX, touchY) -> {
                Log.d(TAG, "Action Down on start. x: $touchX, y: $touchY")
                showHandles()
                true
            }
            isInside(controlBounds, touchX, touchY) -> {
                Log.d(TAG, "Action Down on control. x: $touchX, y: $touchY")
                showHandles()
                true
            }
            isInside(endBounds, touchX, touchY) -> {
                Log.d(TAG, "Action Down on end. x: $touchX, y: $touchY")
                showHandles()
                true
            }
            isOnLine(touchX, touchY) -> {
                Log.d(TAG, "Action Down on line. x: $touchX, y: $touchY")
                showHandles()
                true
            }
            else -> {
                Log.d(TAG, "Action Down outside path. x: $touchX, y: $touchY")
                hideHandles()
                false
            }
        }
    }

    private fun handleActionMove(motion: MotionEvent): Boolean {
        // A down event does not set SELECTED, so moves are ignored until the state is set
        // elsewhere.
        if (state != ShapeState.SELECTED) {
            Log.d(TAG, "Shape not selected. Can't handle movement")
            return false
        }

        val startBounds = boundsWithMargin(startHandle)
        val controlBounds = boundsWithMargin(controlHandle)
        val endBounds = boundsWithMargin(endHandle)
        handleTouchDown(startBounds, controlBounds, endBounds, motion)
        return true
    }

    private fun isOnLine(x: Float, y: Float): Boolean {
        // Tests a 30 × 30 px square centred on the touch against the curve, so touches within
        // about 15 px of it count.
        val touch = RectF(x - HIT_RADIUS, y - HIT_RADIUS, x + HIT_RADIUS, y + HIT_RADIUS)
        val touchPath = Path()
        touchPath.addRect(touch, Path.Direction.CW)
        return linePath.intersects(touchPath)
    }

    private fun isInside(rectBounds: RectF, x: Float, y: Float) = rectBounds.contains(x, y)

    /**
     * Order matters: angle before wings, then the curve path, which resets path, before the
     * arrowhead that appends to it. The control handle comes last, so it uses the current points.
     */
    private fun updateForControlType(controlType: ControlType) {
        angle = angleBetween(start, control)
        updateWings()
        updateCurvePath(control)
        updateLinePath(control)
        when (controlType) {
            ControlType.START -> {
                startHandle.reset()
                startHandle.addCircle(start.x, start.y, RADIUS, Path.Direction.CW)
            }
            ControlType.END -> {
                endHandle.reset()
                endHandle.addCircle(end.x, end.y, RADIUS, Path.Direction.CW)
            }
            else -> {
                // nop
            }
        }
        updateArrowHead()
        updateControlHandle()
    }

    private fun showHandles() {
        startHandle.reset()
        endHandle.reset()
        startHandle.addCircle(start.x, start.y, RADIUS, Path.Direction.CW)
        updateControlHandle()
        endHandle.addCircle(end.x, end.y, RADIUS, Path.Direction.CW)
    }

    private fun hideHandles() {
        startHandle.reset()
        controlHandle.reset()
        endHandle.reset()
    }
}
