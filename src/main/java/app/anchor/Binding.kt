/*
 * Ties a view to horizontal and vertical alignment fractions and computes an anchor point inside
 * that view, in offsets summed up the view tree to the view with parentId.
 */
package app.anchor

import android.graphics.PointF
import android.view.View

data class Binding
internal constructor(
    internal val view: View,
    internal val horizontal: HorizontalAlignment,
    internal val vertical: VerticalAlignment,
    internal val parentId: Int
) {

    // Adds each view's left, from this view up to and including the one whose id matches. The
    // matching view must be this view or an ancestor, since every parent is cast to View.
    private fun getLeftRelativeTo(view: View, id: Int): Int {
        return if(view.id == id) {
            view.left
        } else {
            view.left +
                    getLeftRelativeTo(view.parent as View, id)
        }
    }

    private fun getTopRelativeTo(view: View, id: Int): Int {
        return if (view.id == id) {
            view.top
        } else {
            view.top + getTopRelativeTo(view.parent as View, id)
        }
    }

    // Example: left offsets 10 and 5 give 15; CENTER with measuredWidth 40 gives x = 15 + 0.5 * 40
    // = 35. Measured sizes must be set.
    fun getAnchorPoint(): PointF {
        val parentOffsetLeft: Int = getLeftRelativeTo(view, parentId)
        val parentOffsetRight: Int = getTopRelativeTo(view, parentId)

        return PointF(
            parentOffsetLeft + horizontal.fraction * view.measuredWidth,
            parentOffsetRight + vertical.fraction * view.measuredHeight
        )
    }
}
