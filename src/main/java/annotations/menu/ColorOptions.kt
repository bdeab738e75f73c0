/*
 * Cycles the line colour through six fixed ARGB colours, starting from the first.
 */
package annotations.menu

import android.graphics.Color

class ColorOptions :
    CyclicValues<Int>(
        arrayOf(
            0xFFF8E71C.toInt(),
            0xFF1CF7F8.toInt(),
            0xFFC5EC92.toInt(),
            Color.BLACK,
            Color.WHITE,
            Color.RED
        )
    )
