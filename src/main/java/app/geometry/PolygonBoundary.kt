/*
 * Holds a polygon as ordered vertices and tests whether a point lies inside; the factory builds it
 * from a flat x, y array.
 */
package app.geometry

import android.graphics.PointF
import android.util.Log

class PolygonBoundary(private val points: List<PointF>) {

    private val TAG: String = PolygonBoundary::class.java.simpleName

    companion object PolygonBoundaryFactory {
        fun fromFlatArray(points: FloatArray): PolygonBoundary {
            val arrPoints = ArrayList<PointF>()

            // Each vertex needs an x and a y, so [0,0, 4,0, 4,4] gives three points.
            if (points.size % 2 != 0) {
                throw IllegalArgumentException("Input array can not be odd")
            }

            for (i in 0 until points.size step 2) {
                arrPoints.add(PointF(points[i], points[i + 1]))
            }

            return PolygonBoundary(arrPoints)
        }
    }

    // Even-odd ray casting test
    fun containsPoint(test: PointF): Boolean {
        var result = false

        // j starts at the last vertex, so the first edge tested is the closing edge back to the
        // first vertex.
        var j = points.size - 1
        for (i in points.indices) {
            // An edge counts only if it straddles the test y and its crossing lies right of the
            // point; horizontal edges never straddle, so the division never sees a zero height.
            if ((points[i].y > test.y) != (points[j].y > test.y) &&
                (test.x < (points[j].x - points[i].x) * (test.y - points[i].y) / (points[j].y - points[i].y) + points[i].x)) {
                result = !result
            }
            j = i
        }

        Log.i(TAG, "Point $test. Result: $result")
        return result
    }

    override fun toString(): String {
        return points.joinToString(",", "Result:")
    }
}
