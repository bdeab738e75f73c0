/*
 * Sets the indicator text around a selection animation. The number appears when a select animation
 * starts. When an animation ends, a deselect clears the text, and the enabled state is set to
 * match the selection.
 */
package com.syvonex.player.ui.highlight.clip

import android.animation.Animator
import androidx.appcompat.widget.AppCompatTextView

class SelectionAnimatorListener(private val selected: Boolean, private val view: AppCompatTextView, private val indicatorOrder: Int) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        if(!selected) {
            view.text = ""
        }
        view.isEnabled = selected
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        if (selected) {
            view.text = "$indicatorOrder"
        }
    }

}
