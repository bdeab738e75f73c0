/*
 * Lets a user select, move, rotate and resize one annotation shape on an Android view, and draws
 * it with a dashed outline and two corner handles while it is active. Each gesture changes either
 * the shared matrix, which maps the shape's local coordinates onto the view, or the local bounds
 * rectangle, and then asks the view to redraw. onTouchEvent works as a small state machine: an
 * ACTION_DOWN on a SELECTED shape picks SCALING, ROTATION or TRANSFORMATION, and later events go
 * to the matching handler until ACTION_UP or ACTION_CANCEL returns the shape to SELECTED.
 * Subclasses draw in local coordinates and react to bounds, colour and width changes.
 */
package annotations.shape

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.Log
import android.view.MotionEvent
import android.view.View
import app.geometry.PolygonBoundary
import com.syvonex.player.R
import app.util2.degreesToRadians
import app.util2.radiansToDegrees
import app.util2.rectToCorners
import com.syvonex.annotations.data.drawable.AnnotationDrawable
import com.syvonex.annotations.data.drawable.ShapeParams

/**
 * Base class for each Shape
 *
 */
abstract class AnnotationShape(shapeParams: ShapeParams, val isInitial: Boolean) {

    /**
     * Every assignment redraws the view, so switching between gesture states alone repaints the
     * selection outline.
     */
    open var state: ShapeState = if (isInitial) ShapeState.SELECTED else ShapeState.DEFAULT
        set(value) {
            field = value
            Log.d(TAG, "state Changed: " + value)
            invalidateView()
        }
    /**
     * Total rotation in degrees since creation, summed from every rotateBy call, and used to turn
     * scaling drags back onto the shape's own axes.
     */
    var rotation: Float = 0f
        private set
    private var translationX: Float = 0f
    private var translationY: Float = 0f
    protected val path = Path()
    /**
     * Last pointer position of the current gesture; it holds raw screen coordinates while moving
     * and view coordinates while scaling.
     */
    private var lastX: Float = 0f
    private var lastY: Float = 0f
    private var lastAngle: Float = 0f
    /**
     * Pointer that began the current gesture; events from any other pointer are ignored.
     */
    private var activePointerId: Int = 0
    private val annotationsView: View

    /**
     * Maps local shape coordinates to view coordinates and is built only from post-translations
     * and post-rotations, so bounds themselves never move or rotate.
     */
    protected val matrix = Matrix()

    /**
     * Shape extent in local, untransformed coordinates.
     */
    protected val bounds = RectF()
    abstract val paint: Paint

    // Scale and Rotate controls
    private val scaleHandleBounds = RectF()
    private val rotateHandleBounds = RectF()

    private val outlinePaint = Paint()
    private val highlightPaint = Paint()

    private val rotateIcon: Bitmap
    private val scaleIcon: Bitmap

    init {
        annotationsView = shapeParams.annotationsView


        outlinePaint.color = Color.BLACK
        outlinePaint.strokeWidth = 4f
        outlinePaint.pathEffect = DashPathEffect(floatArrayOf(15.0f, 15.0f), 0.0f)
        outlinePaint.style = Paint.Style.STROKE

        highlightPaint.color = Color.WHITE
        highlightPaint.strokeWidth = 4f
        highlightPaint.pathEffect = DashPathEffect(floatArrayOf(15.0f, 15.0f), 15.0f)
        highlightPaint.style = Paint.Style.STROKE

        rotateIcon = BitmapFactory.decodeResource(annotationsView.resources, R.drawable.ic_rotate_shape)
        scaleIcon = BitmapFactory.decodeResource(annotationsView.resources, R.drawable.ic_scale_shape)

    }

    protected abstract fun onWidthChanged(newWidth: Float)

    protected abstract fun onColorChanged(newColor: Int)

    abstract fun toDrawable(): AnnotationDrawable

    protected abstract fun onDraw(canvas: Canvas)

    protected open fun onBoundsChanged(borders: RectF) {
    }

    fun setSelected(selected: Boolean) {
        // Passing true to an already SELECTED shape gives DEFAULT, and passing false always gives
        // DEFAULT.
        state = if (state == ShapeState.SELECTED || !selected) ShapeState.DEFAULT else ShapeState.SELECTED
    }

    fun setBounds(left: Float, top: Float, right: Float, bottom: Float) {
        bounds.set(left, top, right, bottom)
        onBoundsChanged(bounds)
        // Each handle is a 60-by-60 square centred on a corner: bounds (100,100,300,200) give
        // rotate (70,70,130,130) and scale (270,170,330,230).
        val handleSide = 30
        rotateHandleBounds.set((left - handleSide).toFloat(), (top - handleSide).toFloat(), (left + handleSide).toFloat(), (top + handleSide).toFloat())
        scaleHandleBounds.set((right - handleSide).toFloat(), (bottom - handleSide).toFloat(), (right + handleSide).toFloat(), (bottom + handleSide).toFloat())
    }

    private fun containsPoint(x: Float, y: Float): Boolean {
        return hitTest(bounds, x, y)
    }

    private fun startRotation(event: MotionEvent) {
        val center = floatArrayOf(bounds.centerX(), bounds.centerY())
        // The centre is mapped into view space so the angle is measured in the same coordinates as
        // the touch.
        matrix.mapPoints(center)
        lastX = event.x
        lastY = event.y
        state = ShapeState.ROTATION
        lastAngle = Math.atan2((event.y - center[1]).toDouble(), (event.x - center[0]).toDouble()).toFloat().radiansToDegrees()
    }

    private fun startScaling(event: MotionEvent) {
        val point = floatArrayOf(event.x, event.y)
        lastX = point[0]
        lastY = point[1]
        state = ShapeState.SCALING
    }

    private fun startTransformation(event: MotionEvent) {
        // Raw screen coordinates are used, so the move delta does not depend on where the view
        // sits.
        lastX = event.rawX
        lastY = event.rawY
        state = ShapeState.TRANSFORMATION
    }

    protected open fun translate(deltaX: Float, deltaY: Float) {
        translationX += deltaX
        translationY += deltaY
        Log.d(TAG, "transformTo:$translationX, $translationY")
        matrix.postTranslate(deltaX, deltaY)
        invalidateView()
    }

    private fun handleRotation(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                val center = floatArrayOf(bounds.centerX(), bounds.centerY())
                // The centre is recomputed on every move because rotations about earlier centres
                // and any translations have changed where it lands.
                matrix.mapPoints(center)
                val angle = Math.atan2((event.y - center[1]).toDouble(), (event.x - center[0]).toDouble()).toFloat().radiansToDegrees()
                val angleDelta = angle - lastAngle
                // Changes of one degree or less are held back rather than lost, since lastAngle
                // advances only when a rotation is applied.
                if (Math.abs(angleDelta) > 1) {
                    rotateBy(angleDelta)
                    lastAngle += angleDelta
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                state = ShapeState.SELECTED
                return true
            }
            else -> return false
        }
    }

    private fun handleScaling(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                val point = floatArrayOf(event.x, event.y)
                val deltaX = point[0] - lastX
                val deltaY = point[1] - lastY
                lastX = point[0]
                lastY = point[1]

                val radians = rotation.degreesToRadians()

                // Project the drag delta onto the shape's rotated axes
                val newDeltaX = Math.cos(radians.toDouble()).toFloat() * deltaX + Math.sin(radians.toDouble()).toFloat() * deltaY
                // This rotates the delta by minus the shape's rotation: at 90°, a drag of (0,10)
                // becomes (10,0) and widens the shape.
                val newDeltaY = deltaY * Math.cos(radians.toDouble()).toFloat() - deltaX * Math.sin(radians.toDouble()).toFloat()


                // Scaling only moves the right and bottom edges, so the top-left corner and the
                // rotate handle stay put in local space.
                scaleBy(newDeltaX, newDeltaY)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                state = ShapeState.SELECTED
                return true
            }
            else -> return false
        }
    }

    private fun handleTransformation(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                val deltaX = event.rawX - lastX
                val deltaY = event.rawY - lastY
                lastX = event.rawX
                lastY = event.rawY
                translate(deltaX, deltaY)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                state = ShapeState.SELECTED
                return true
            }
            else -> return false
        }
    }


    /**
     * Pads the local rect by 20 on each side, maps its four corners through the matrix and tests
     * the touch against the resulting polygon, so hits follow the shape's rotation and
     * translation.
     */
    protected fun hitTest(rect: RectF, x: Float, y: Float): Boolean {
        val tap = floatArrayOf(x, y)
        val paddingX = 20f
        val paddingY = 20f



        val rectView = RectF(
                rect.left - paddingX,
                rect.top - paddingY,
                rect.right + paddingX,
                rect.bottom + paddingY)

        val symmetricPolygon = rectView.rectToCorners()
        val transformedPolygon = FloatArray(symmetricPolygon.size)
        // Maps the source corners into a separate array and leaves symmetricPolygon unchanged.
        matrix.mapPoints(transformedPolygon, symmetricPolygon)


        val boundaries = PolygonBoundary.fromFlatArray(transformedPolygon)
        Log.i(TAG, "rect.centerX(): " + rect.centerX())
        Log.i(TAG, "rect.centerY(): " + rect.centerY())
        return boundaries.containsPoint(PointF(tap[0], tap[1]))
    }

    fun scaleBy(changedX: Float, changedY: Float) {
        Log.d(TAG, "scale: $changedX, $changedY")
        // Dragging into negative size gives right smaller than left, and setBounds stores that
        // without reordering.
        setBounds(bounds.left, bounds.top, bounds.right + changedX, bounds.bottom + changedY)
        invalidateView()
    }

    fun setLineColor(color: Int) {
        onColorChanged(color)
        invalidateView()
    }

    fun setLineWidth(size: Float) {
        onWidthChanged(size)
        invalidateView()
    }

    fun rotateBy(angle: Float) {
        if (angle == 0f) {
            Log.d(TAG, "rotateBy:" + angle + ". No need to rotate")
            return
        }
        Log.d(TAG, "rotateBy:" + angle)
        rotation += angle
        val center = floatArrayOf(bounds.centerX(), bounds.centerY())
        matrix.mapPoints(center)
        // Rotating about the mapped centre turns the shape in place; passing the local centre
        // would swing it around another point once it has been moved.
        matrix.postRotate(angle, center[0], center[1])
        invalidateView()
    }

    open fun onTouchEvent(event: MotionEvent): Boolean {

        if (event.action == MotionEvent.ACTION_DOWN) {
            // The pointer id is only captured on ACTION_DOWN, and every later event from a
            // different pointer returns false.
            activePointerId = event.getPointerId(event.actionIndex)
        }
        val pointerId = event.getPointerId(event.actionIndex)
        if (activePointerId != pointerId) {
            return false
        }

        if (state == ShapeState.SELECTED) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Scale is tested first, then rotate, then the body. The handle squares overlap
                // the body's padded area, so a touch near a corner picks the handle.
                if (hitTest(scaleHandleBounds, event.x, event.y)) {
                    startScaling(event)
                    return true
                } else if (hitTest(rotateHandleBounds, event.x, event.y)) {
                    startRotation(event)
                    return true
                } else if (hitTest(bounds, event.x, event.y)) {
                    startTransformation(event)
                    return true
                } else {
                    // A touch outside the shape deselects it and returns false, leaving the event
                    // to other handlers.
                    state = ShapeState.DEFAULT
                    return false
                }
            }
        } else {
            if (state == ShapeState.SCALING) {
                return handleScaling(event)
            } else if (state == ShapeState.TRANSFORMATION) {
                return handleTransformation(event)
            } else if (state == ShapeState.ROTATION) {
                return handleRotation(event)
            }
        }
        return false
    }

    fun draw(canvas: Canvas) {
        // The canvas is saved and then restored to this count, so the concatenated matrix does not
        // leak into later drawing.
        val layerId = canvas.save()
        canvas.concat(matrix)
        onDraw(canvas)
        if (state == ShapeState.SELECTED ||
                state == ShapeState.TRANSFORMATION ||
                state == ShapeState.ROTATION ||
                state == ShapeState.SCALING) {
            // The black and white dashes share a 15 px pattern but start half a cycle apart, so
            // together they draw an alternating outline that shows on any background.
            canvas.drawRect(bounds, outlinePaint)
            canvas.drawRect(bounds, highlightPaint)
            // Icons are stretched to the handle rects and drawn under the same matrix, so they
            // rotate with the shape.
            canvas.drawBitmap(rotateIcon, null, rotateHandleBounds, null)
            canvas.drawBitmap(scaleIcon, null, scaleHandleBounds, null)
        }
        canvas.restoreToCount(layerId)
    }

    protected fun invalidateView() {
        annotationsView.invalidate()
    }

    open fun containsTouch(event: MotionEvent) : Boolean{
        return containsPoint(event.x, event.y)
    }

    private companion object {
        private const val TAG = "AnnotationShapeLayer"
    }
}
