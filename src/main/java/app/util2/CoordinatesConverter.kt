/*
 * Converts points between fractions of a container and pixels, using one container size shared by
 * every caller of this object. setContainerSize has to be called with positive sizes before
 * conversions give useful results. Pixel-to-relative results are rounded to three decimals, so a
 * round trip can move a point by up to half a thousandth of the container size.
 */
package app.util2

import android.graphics.PointF
import android.util.Log
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object CoordinatesConverter {
    /**
     * Both sizes stay zero until setContainerSize receives positive values.
     */
    private var container_width = 0
    private var container_height = 0

    /**
     * Created on first rounding; US symbols keep the decimal separator a dot.
     */
    private val formatter by lazy {
        DecimalFormat("0.000", DecimalFormatSymbols(Locale.US))
    }

    fun toPointF(array: FloatArray) : PointF {
       // Only the first two elements are read; a shorter array throws.
       return PointF(array[0], array[1])
    }

    fun relativeToPixels(relativeCoords: FloatArray): FloatArray {
        return floatArrayOf(relativeXToPixels(relativeCoords[0]), relativeYToPixels(relativeCoords[1]))
    }

    fun relativeToPointF(relativeCoords: FloatArray): PointF {
        val x = relativeXToPixels(relativeCoords[0])
        val y = relativeYToPixels(relativeCoords[1])
        return PointF(x, y)
    }

    /**
     * For example, 0.5 with a width of 1920 gives 960.
     */
    fun relativeXToPixels(relativeX: Float): Float {
        return relativeX * container_width
    }

    fun relativeYToPixels(relativeY: Float): Float {
        return relativeY * container_height
    }

    fun pixelsToRelative(absCoords: FloatArray): FloatArray {
        return floatArrayOf(pixelToRelativeX(absCoords[0]), pixelToRelativeY(absCoords[1]))
    }

    fun pixelToRelativeX(absoluteX: Float): Float {
        val result = absoluteX / container_width

        // Rounds to three decimals, e.g. 100 / 1920 = 0.05208 gives 0.052. DecimalFormat uses
        // US symbols so toFloat can parse the result; any comma separator is replaced as well.
        val string_result = formatter.format(result)
        return string_result.replace(",", ".", true).toFloat()
    }

    fun pixelToRelativeY(absoluteY: Float): Float {

        // Rounded the same way as x, so 540 over a height of 1080 gives 0.5.
        val result = absoluteY / container_height
        val string_result = formatter.format(result)

        return string_result.replace(",", ".", true).toFloat()
    }

    fun toFloatArray(pointF: PointF): FloatArray {
        return floatArrayOf(pointF.x, pointF.y)
    }

    fun setContainerSize(width: Int, height: Int) {
        Log.d("CoordinatesConverter", "setContainerParams()")
        Log.d("CoordinatesConverter", "width = " + width + " height = " + height)
        // Zero or negative sizes are ignored and the earlier size stays in use.
        if (width > 0 && height > 0) {
            if (container_width != width || container_height != height) {
                container_width = width
                container_height = height
            }
        } else {
            Log.d("CoordinatesConverter", "Wrong container parameters. Skipping")
        }
    }
}
