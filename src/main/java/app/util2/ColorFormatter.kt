/*
 * Formats an int as '#' plus lowercase hex without padding, so 255 gives #ff.
 */
package app.util2

class ColorFormatter {

    companion object {
        @JvmStatic
        fun toHex(color: Int): String {
            var colorStr = Integer.toHexString(color)
            colorStr = "#$colorStr"
            return colorStr
        }
    }

}
