/*
 * Creates arrow, cross and oval shapes with fixed defaults centered in the annotations view, then
 * adds them through the base delegate's history. Each create method reads the view's current width
 * and height, so a shape is placed by the view's size at the moment of the call. Timing set by
 * setTiming is copied into each shape when it is built. The default transform comes from shared
 * companion arrays.
 */
package shapes

import android.util.Log
import com.syvonex.annotations.data.drawable.ArrowDrawable
import com.syvonex.annotations.data.drawable.CrossDrawable
import com.syvonex.annotations.data.drawable.OvalDrawable
import com.syvonex.annotations.data.drawable.ShapeParams
import com.syvonex.annotations.data.drawable.Transform
import annotations.shape.ArrowShapeLayer
import annotations.shape.CrossShapeLayer
import annotations.shape.OvalShapeLayer

class DefaultShapeDelegate(private val shapeParams: ShapeParams) : AbsShapeDelegate(shapeParams.annotationsView) {

    /**
     * These arrays are single instances, passed to every transform and shape that any instance of
     * this class builds.
     */
    companion object {
        private val scale = floatArrayOf(0f, 0f)
        private val offset = floatArrayOf(0f, 0f)
        private val anchor = floatArrayOf(0.5f, 0.5f)
    }

    private var appearTime = 0
    private var disappearTime = 0

    private fun createArrow(): ArrowDrawable {
        // An Android view that has not been laid out yet reports width and height 0, which puts
        // the center at (0, 0); the arrow then runs from (-200, 0) to (200, 0).
        val width = shapeParams.annotationsView.width.toFloat()
        val height = shapeParams.annotationsView.height.toFloat()

        // For a 1080 by 1920 view, the center is (540, 960), so the arrow runs horizontally from
        // (340, 960) through (540, 960) to (740, 960).
        val centerX = width/2.0f
        val centerY = height/2.0f

        // Ids come from the clock in milliseconds, so shapes created within the same millisecond
        // share an id.
        val id = System.currentTimeMillis().toString()
        val size = floatArrayOf(1f, 1f)
        // Unlike the cross and oval, the arrow's size and position are fixed values; only its
        // three points depend on the view size.
        val position = floatArrayOf(0.5f, 0.5f)
        val startPoint = floatArrayOf(centerX-200f, centerY)
        val controlPoint = floatArrayOf(centerX, centerY)
        val endPoint = floatArrayOf(centerX+200f, centerY)
        val lineWidth = 0.005f
        val strokeColor = "#F8E71C"

        // The anchor slot gets the shared offset array (0, 0), as in the cross and oval.
        return ArrowDrawable(
                id,
                size,
                position,
                startPoint,
                controlPoint,
                endPoint,
                lineWidth,
                strokeColor,
                appearTime,
                disappearTime,
                Companion.offset,
                createTransform(),
                shapeParams)
    }

    private fun createCross(): CrossDrawable {
        val width = shapeParams.annotationsView.width.toFloat()
        val height = shapeParams.annotationsView.height.toFloat()

        val centerX = width/2.0f
        val centerY = height/2.0f

        val id = System.currentTimeMillis().toString()
        val size = floatArrayOf(150f, 150f)
        // Position is the view center in pixels, for example (540, 960) in a 1080 by 1920 view,
        // with a fixed 150 by 150 size.
        val position = floatArrayOf(centerX, centerY)
        val lineWidth = 0.005f
        val strokeColor = "#F8E71C"

        return CrossDrawable(
                id,
                size,
                position,
                lineWidth,
                strokeColor,
                appearTime,
                disappearTime,
                offset,
                createTransform(),
                shapeParams)
    }

    private fun createOval(): OvalDrawable {
        val width = shapeParams.annotationsView.width.toFloat()
        val height = shapeParams.annotationsView.height.toFloat()

        val centerX = width/2.0f
        val centerY = height/2.0f

        val id = System.currentTimeMillis().toString()
        val size = floatArrayOf(150f, 150f)
        val position = floatArrayOf(centerX, centerY)
        val lineWidth = 0.005f
        val strokeColor = "#F8E71C"

        return OvalDrawable(
                id,
                size,
                position,
                lineWidth,
                strokeColor,
                appearTime,
                disappearTime,
                offset,
                createTransform(),
                shapeParams)
    }

    private fun createTransform(): Transform {
        // Gives no rotation, scale (0, 0) and anchor (0.5, 0.5), and every returned Transform
        // holds the same two arrays.
        return Transform(0f, scale, anchor)
    }

    fun addArrow() {
        val shape = createArrow()
        Log.d("DefaultShapeDelegate", "Adding Arrow Shape:" + shape)

        Log.d("DefaultShapeDelegate", "SurfaceAnnotationsView: width = " + shapeParams.annotationsView.width + ", height = " + shapeParams.annotationsView.height)

        addShape(ArrowShapeLayer(shape))
    }

    fun addCross() {
        val shape = createCross()
        Log.d("DefaultShapeDelegate", "Adding Cross Shape:" + shape)

        Log.d("DefaultShapeDelegate", "SurfaceAnnotationsView: width = " + shapeParams.annotationsView.width + ", height = " + shapeParams.annotationsView.height)

        addShape(CrossShapeLayer(shape))
    }

    fun addOval() {
        val shape = createOval()
        Log.d("DefaultShapeDelegate", "Adding Oval Shape:" + shape)

        Log.d("DefaultShapeDelegate", "SurfaceAnnotationsView: width = " + shapeParams.annotationsView.width + ", height = " + shapeParams.annotationsView.height)

        addShape(OvalShapeLayer(shape))
    }

    /**
     * Affects only shapes created after the call; both values start at 0.
     */
    fun setTiming(startTime: Int, endTime: Int) {
        appearTime = startTime
        disappearTime = endTime
    }

}
