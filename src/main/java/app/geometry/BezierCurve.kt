/*
 * Evaluates a quadratic Bézier curve defined by start, control and end at parameter t.
 */
package app.geometry

import android.graphics.PointF

class BezierCurve(private val start: PointF, private val control: PointF, private val end: PointF) {
    // Point of the quadratic curve at parameter t
    fun pointAt(t: Float): PointF {
        // At t = 0.5 the three weights are 0.25, 0.5 and 0.25.
        val rA = (1 - t) * (1 - t)
        return PointF(
            rA * start.x + 2 * (1 - t) * t * control.x + t * t * end.x,
            rA * start.y + 2 * (1 - t) * t * control.y + t * t * end.y)
    }
}
