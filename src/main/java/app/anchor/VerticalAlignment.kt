/*
 * Vertical anchor fractions of a view's height: top, bottom, centre.
 */
package app.anchor

enum class VerticalAlignment(val fraction: Float) {
    TOP(0f),
    BOTTOM(1f),
    CENTER(0.5f)
}
