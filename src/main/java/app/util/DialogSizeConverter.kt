package app.util

import android.content.Context
import android.content.res.Resources
import androidx.annotation.DimenRes

/**
 * Size and number conversions.
 */
object DialogSizeConverter {

    /**
     * Converts dp to pixels of the current display.
     */
    fun convert(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)

    fun toPixels(context: Context, @DimenRes dimenId: Int): Int = context.resources.getDimensionPixelSize(dimenId)

    /**
     * Throws ArithmeticException when the value does not fit an int.
     */
    fun toInt(value: Long): Int {
        if (value < Int.MIN_VALUE || value > Int.MAX_VALUE) {
            throw ArithmeticException("Value out of int range: $value")
        }
        return value.toInt()
    }
}
