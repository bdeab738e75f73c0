/*
 * Turns a drawn path into a chain of small squares for hit-testing against another path. Each
 * quadTo samples points every 40 units from the path's start and adds a 40 by 40 square around
 * each point, both to the path itself and to the rects list. intersects turns the other path into
 * a Region clipped by clipRegion and returns true at the first overlapping square. points and
 * rects grow across calls until reset clears them.
 */
package app.res.drawable

import android.annotation.SuppressLint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Region
import android.util.Log
import java.util.ArrayList
import kotlin.math.ceil

internal class IntersectablePath constructor(private val clipRegion: Region) :
    Path() {
    private val points: MutableList<PointF> = ArrayList()
    private val rects: MutableList<Rect> =
        ArrayList()

    private fun addIntersectableRect(point: PointF) {
        addRect(
            point.x - INTERSECTION_RECT_CENTER_POINT_OFFSET_X,
            point.y - INTERSECTION_RECT_CENTER_POINT_OFFSET_Y,
            point.x + INTERSECTION_RECT_CENTER_POINT_OFFSET_X,
            point.y + INTERSECTION_RECT_CENTER_POINT_OFFSET_Y,
            Path.Direction.CW
        )
        // The Rect copy truncates toward zero: a point at (10.7, 5.2) gives Rect(-9, -14, 30, 25).
        rects.add(
            Rect(
                (point.x - INTERSECTION_RECT_CENTER_POINT_OFFSET_X).toInt(),
                (point.y - INTERSECTION_RECT_CENTER_POINT_OFFSET_Y).toInt(),
                (point.x + INTERSECTION_RECT_CENTER_POINT_OFFSET_X).toInt(),
                (point.y + INTERSECTION_RECT_CENTER_POINT_OFFSET_Y).toInt()
            )
        )
    }

    @SuppressLint("LongLogTag")
    private fun addRectsForPoints() {
        if (points.isEmpty()) {
            Log.i(TAG, "No points retrieved from path. Can not add intersectable rects")
            return
        }

        Log.i(TAG, "Going to add " + points.size + " rectangles onto path...")

        // A square is added for every point in the list, including points kept from earlier quadTo
        // calls.
        for (point in points) {
            addIntersectableRect(point)
        }

        Log.i(TAG, "Added " + rects.size + " intersectable rects")
    }

    @SuppressLint("LongLogTag")
    private fun samplePathPoints() {
        // PathMeasure starts on the path's first contour, so the length and positions below refer
        // to that contour.
        val pathMeasure = PathMeasure(this, false)
        val length = pathMeasure.length
        if (length <= 0) {
            Log.d(
                TAG,
                "Path length is: " + length + ". Can not calculate points on path."
            )
            return
        }

        // The sample count is the length over 40, rounded up: a length of 100 gives 3 points, at
        // 0, 40 and 80.
        val integerDelta = ceil((length / DELTA_BETWEEN_SAMPLED_POINTS_LENGTH).toDouble()).toInt()
        if (integerDelta <= 0) {
            Log.d(
                TAG,
                "Points count on path is: " + integerDelta + ". Can not calculate points on path."
            )
            return
        }

        val floatCoords = FloatArray(2)

        var counter = 0f
        var line = 0
        // The counter must stay below length, so the path's end point itself is never sampled.
        while (counter < length && line < integerDelta) {
            pathMeasure.getPosTan(counter, floatCoords, null)
            points.add(PointF(floatCoords[0], floatCoords[1]))
            line++
            counter += DELTA_BETWEEN_SAMPLED_POINTS_LENGTH
        }

        Log.i(TAG, "Calculated points count: " + points.size)
    }

    @SuppressLint("LongLogTag")
    fun intersects(otherPath: Path): Boolean {
        if (rects.isEmpty()) {
            Log.w(TAG, "No rectangles added onto path. Nothing to check for intersection.")
            return false
        }

        val otherRegion = Region()
        // setPath fills otherRegion with the other path's interior, limited to clipRegion.
        otherRegion.setPath(otherPath, clipRegion)

        for (rect in rects) {
            val rectRegion = Region(rect)
            // quickReject skips squares whose bounds cannot touch the region; op with INTERSECT
            // then leaves rectRegion as the overlap and returns true when that overlap is not
            // empty.
            if (!rectRegion.quickReject(otherRegion) && rectRegion.op(
                    otherRegion,
                    Region.Op.INTERSECT
                )
            ) {
                Log.d(TAG, "Regions do intersect each other!")
                return true
            }
        }

        Log.d(TAG, "Regions do not intersect each other")

        return false
    }

    @SuppressLint("LongLogTag")
    override fun quadTo(x1: Float, y1: Float, x2: Float, y2: Float) {
        super.quadTo(x1, y1, x2, y2)

        // Sampling must run first, because addRectsForPoints only converts points that have
        // already been collected.
        samplePathPoints()
        addRectsForPoints()
    }

    /**
     * Clearing both lists stops intersects from testing squares left over from the path before the
     * reset.
     */
    override fun reset() {
        super.reset()
        points.clear()
        rects.clear()
    }

    private companion object {
        private const val TAG = "IntersectablePath"

        /**
         * With half-sizes of 20, each square is 40 wide, so on straight stretches neighbouring
         * squares meet edge to edge.
         */
        private const val DELTA_BETWEEN_SAMPLED_POINTS_LENGTH = 40f

        private const val INTERSECTION_RECT_CENTER_POINT_OFFSET_X = 20f
        private const val INTERSECTION_RECT_CENTER_POINT_OFFSET_Y = 20f
    }
}
