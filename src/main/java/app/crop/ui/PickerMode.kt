/*
 * Two picker choices, each holding a private int state: color 0, image 1.
 */
package app.crop.ui

enum class PickerMode(private val state: Int) {
    SELECT_COLOR(0),
    SELECT_IMAGE(1)
}
