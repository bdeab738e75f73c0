/*
 * Resizes a menu view inside a FrameLayout relative to its current size, using the side-margin
 * dimension as the offset. FULL centres it horizontally, widening it by twice the margin and
 * heightening it by one margin. EMBEDDED pins it bottom-centre and shrinks it by the same amounts.
 * Sizes start from the view's current width and height, so each call adds or removes the offset
 * again, and an unlaid-out view starts from zero.
 */
package app.ui

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.syvonex.player.R

object AnnotationMenuLayouter {
    enum class AnnotationMenuSize {
        FULL, EMBEDDED
    }

    private fun applyFull(view: View) {
        val offset = view.context.resources.getDimension(R.dimen.player_annotation_menu_side_margin).toInt()
        applyFullParams(view, offset)
    }

    private fun applyEmbedded(view: View) {
        val offset = view.context.resources.getDimension(R.dimen.player_annotation_menu_side_margin).toInt()
        applyEmbeddedParams(view, offset)
    }

    private fun applyFullParams(view: View, side: Int) {
        // This cast throws if the view's layout params are not FrameLayout.LayoutParams.
        val layoutParams = view.layoutParams as FrameLayout.LayoutParams
        val width = view.width
        val height = view.height
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        // Example: a 300 by 100 view with a 16px margin becomes 332 wide and 116 tall.
        layoutParams.width = width + 2 * side
        layoutParams.height = height + side
        view.layoutParams = layoutParams
    }

    private fun applyEmbeddedParams(view: View, side: Int) {
        val layoutParams = view.layoutParams as FrameLayout.LayoutParams
        val width = view.width
        val height = view.height
        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        // Same example: 300 by 100 with a 16px margin becomes 268 wide and 84 tall.
        layoutParams.width = width - 2 * side
        layoutParams.height = height - side
        view.layoutParams = layoutParams
    }

    fun applyToView(size: AnnotationMenuSize, view: View) {
        when (size) {
            AnnotationMenuSize.FULL -> applyFull(view)
            AnnotationMenuSize.EMBEDDED -> applyEmbedded(view)
        }
    }
}
