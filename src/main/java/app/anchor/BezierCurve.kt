/*
 * Evaluates a cubic Bezier curve with four control points, computing each coordinate as a weighted
 * sum of the points.
 */
package app.anchor

import android.graphics.PointF

class BezierCurve
internal constructor(
    private val first: PointF,
    private val second: PointF,
    private val third: PointF,
    private val forth: PointF
) {

    // Bernstein weights; for t = 0.5 they are 0.125, 0.375, 0.375, 0.125, so x values 0, 0, 100,
    // 100 give 50. t is not clamped, so values outside 0..1 extrapolate.
    fun pointAt(t: Float): PointF {
        val oneMinusT: Float = 1f - t
        val oneMinusTSquared: Float = oneMinusT * oneMinusT
        val tSquared: Float = t * t

        val w0: Float = oneMinusTSquared * oneMinusT
        val x: Float = first.x * w0 +
                second.x * (3 * oneMinusTSquared * t) +
                third.x * (3 * oneMinusT * tSquared) +
                forth.x * (tSquared * t)

        val w3: Float = tSquared * t
        val w1: Float = 3 * oneMinusTSquared * t
        val w2: Float = 3 * oneMinusT * tSquared
        val y: Float = w0 * first.y + w1 * second.y + w2 * third.y + w3 * forth.y

        return PointF(x, y)
    }
}
