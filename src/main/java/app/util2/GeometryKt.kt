package app.util2

import android.graphics.RectF
import kotlin.math.PI

/**
 * Функция преобразования RectF в массив углов.
 */
fun RectF.rectToCorners(): FloatArray {
    // Eight values as x,y pairs, clockwise from top-left, which PolygonBoundary.fromFlatArray
    // accepts.
    return floatArrayOf(
        /*Верхний левый*/ left, top,
        /*Верхний правый*/ right, top,
        /*Нижний правый*/ right, bottom,
        /*Нижний левый*/ left, bottom
    )
}

fun Float.radiansToDegrees(): Float {
    // For example, PI/2 gives 90.
    return this * 180.0f / PI.toFloat()
}

fun Float.degreesToRadians(): Float {
    return this / 180.0f * PI.toFloat()
}
