/*
 * Runs a shorter splash as the same chain of stages. The circle slides toward the logo's right
 * edge, and its end listener swaps in the rectangle and plays an animated vector drawable on it.
 * That drawable's end callback fills the logo while the rectangle slides left across it, then
 * scales both to zero. The AnimatorSet given to configureAnimations is carried through the
 * listeners and started only in startLogoAnimation; circleAnimator and logoDrawable are kept for
 * isRunning and onCancelled, and each hand-off checks isCancelled.
 */
package com.syvonex.player.ui.splash

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.util.ExceptionLogger
import com.syvonex.player.R

class ShortSplashAnimation(parent: FrameLayout, windowManager: WindowManager, totalDuration: Int, exceptionLogger: ExceptionLogger) : SplashAnimation(parent, windowManager, totalDuration, exceptionLogger) {

    private var logoDrawable: AnimatedVectorDrawableCompat? = null
    private var circleAnimator: ObjectAnimator? = null

    private fun createScaleOutAnimator(): Animator {
        // The scale-out takes 40% of the total, e.g. 800 ms of 2000 ms; one pair of holders drives
        // both the logo and the rectangle.
        val duration: Long = (totalDuration * 0.4f).toLong()
        val scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0F)
        val scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0F)
        val set = AnimatorSet().apply {
            addListener(ShortSplashFinishListener())
            setDuration(duration)
            playTogether(
                ObjectAnimator.ofPropertyValuesHolder(
                    logo,
                    scaleX,
                    scaleY
                ),
                ObjectAnimator.ofPropertyValuesHolder(
                    rectangle,
                    scaleX,
                    scaleY
                )
            )
        }
        return set
    }

    private fun startLogoAnimation(animatorSet: AnimatorSet) {
        // The fill and the rectangle slide each take 40% of the total. The fill is cut to duration
        // × logoWidth / (logoWidth + rectangleWidth/2), e.g. 800 × 200 / 225 ≈ 711 ms, and is
        // started on its own, alongside the slide.
        val duration: Long = (totalDuration * 0.4f).toLong()
        ObjectAnimator.ofInt(logo!!.drawable as ClipDrawable, "level", 10000).apply {
            setDuration((duration * (logo!!.width.toFloat() / (logo!!.width + (rectangle!!.width / 2)))).toLong())
            start()
        }
        // TRANSLATION_X is relative to the laid-out position, so the rectangle moves left by the
        // logo width plus its own width, e.g. -250 px for widths 200 and 50.
        animatorSet.playSequentially(
            ObjectAnimator.ofFloat(rectangle, View.TRANSLATION_X, -logo!!.width - rectangle!!.width.toFloat())
                .apply {
                    setDuration(duration)
                },
            createScaleOutAnimator()
        )
        animatorSet.start()
    }

    private fun startVectorAnimation(animatorSet: AnimatorSet) {
        // If create returns null, logoDrawable stays null and nothing further starts.
        logoDrawable = AnimatedVectorDrawableCompat.create(parent.context, R.drawable.splash_animation)?.apply {
            rectangle?.setImageDrawable(this)
            registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable?) {
                    if(!isCancelled) {
                        startLogoAnimation(animatorSet)
                    }
                }

                override fun onAnimationStart(drawable: Drawable?) {}
            })
            start()
        }
    }


    /**
     * Unless the splash is cancelled, swaps the circle for the rectangle and hands the shared set
     * on to the vector stage.
     */
    internal inner class ShortCircleEndListener internal constructor(private val set: AnimatorSet) : SplashAnimatorListener() {
        override fun onAnimationEnd(animator: Animator) {
            if((!this@ShortSplashAnimation.isCancelled)) {
                rectangle?.visibility = View.VISIBLE
                circle?.visibility = View.INVISIBLE
                startVectorAnimation(set)
            }
        }
    }

    /**
     * notifyFinished is called only when the splash was not cancelled.
     */
    internal inner class ShortSplashFinishListener : SplashAnimatorListener() {
        override fun onAnimationEnd(animation: Animator) {
            if(!this@ShortSplashAnimation.isCancelled) {
                logo?.visibility = View.INVISIBLE
                rectangle?.visibility = View.INVISIBLE
                notifyFinished()
            }
        }
    }

    /**
     * Also counts the circle move and the vector drawable, which run outside the shared set.
     */
    override fun isRunning(): Boolean {
        if (super.isRunning()) { return true }
        val circleAnimatorRunning =
            circleAnimator?.let {
                it.isRunning
            } ?: false

        if (circleAnimatorRunning) { return true }

        val plotVdRunning =
            logoDrawable?.let {
                it.isRunning
            } ?: false

        return plotVdRunning
    }

    override fun onCancelled() {
        // The base handling runs first; then whichever of the two tracked stages is still running
        // is stopped.
        super.onCancelled()
        circleAnimator?.let {
            if(it.isRunning) {
                it.cancel()
            }
        }

        logoDrawable?.let {
            if(it.isRunning) {
                it.stop()
            }
        }
    }

    override fun configureAnimations(set: AnimatorSet) {
        // The circle move takes 20% of the total, e.g. 400 ms of 2000 ms, and ends at the logo's
        // right edge less half the rectangle width (integer division).
        val duration: Long = (totalDuration * 0.2f).toLong()
        android.util.Log.d("ShortSplashAnimation", "circle = $circle View.X = ${View.X} logo = $logo rectangle = $rectangle")
        ObjectAnimator.ofFloat(circle, View.X, logo!!.getX() + logo!!.width.toFloat() - rectangle!!.width / 2).apply {
            setDuration(duration)
            addListener(ShortCircleEndListener(set))
            start()
            circleAnimator = this
        }
    }

    companion object
}
