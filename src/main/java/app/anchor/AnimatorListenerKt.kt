/*
 * Extension that wraps up to four optional lambdas in one Animator.AnimatorListener, attaches it
 * to the receiver and returns it so the caller can remove it later.
 */
package app.anchor

import android.animation.Animator

fun Animator.addAnimatorListener(
    onEnd: ((Animator) -> Unit)? = null,
    onStart: ((Animator) -> Unit)? = null,
    onCancel: ((Animator) -> Unit)? = null,
    onRepeat: ((Animator) -> Unit)? = null
): Animator.AnimatorListener {
    val listener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animator: Animator) {
            onRepeat?.invoke(animator)
        }

        override fun onAnimationEnd(animator: Animator) {
            onEnd?.invoke(animator)
        }

        override fun onAnimationCancel(animator: Animator) {
            onCancel?.invoke(animator)
        }

        override fun onAnimationStart(animator: Animator) {
            onStart?.invoke(animator)
        }
    }
    // The listener is attached before it is returned; a lambda left null makes its event a no-op.
    this.addListener(listener)
    return listener
}
