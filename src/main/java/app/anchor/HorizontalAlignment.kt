/*
 * Horizontal anchor fractions of a view's width: start, end, centre.
 */
package app.anchor

enum class HorizontalAlignment(val fraction: Float) {
    START(0f),
    END(1f),
    CENTER(0.5f)
}
