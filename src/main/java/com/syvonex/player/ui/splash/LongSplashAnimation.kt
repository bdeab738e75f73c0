/*
 * Runs a long splash sequence as a chain of stages, each started from the end of the one before.
 * configureAnimations slides the circle toward the logo's right edge. Its end listener swaps the
 * circle for the rectangle and plays an animated vector drawable on it. That drawable's end
 * callback fills the logo while the rectangle sweeps left, then runs a left-right-left slide that
 * cross-fades two backgrounds, then a scale-out. The one AnimatorSet handed to configureAnimations
 * is passed down and started only in startLogoAnimation; each hand-off checks isCancelled, and
 * circleAnimator and logoDrawable are kept so isRunning and onCancelled can reach the stages
 * outside that set.
 */
package com.syvonex.player.ui.splash

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.util.ExceptionLogger
import com.syvonex.player.R

class LongSplashAnimation(parent: FrameLayout, manager: WindowManager, totalDuration: Int, exceptionLogger: ExceptionLogger) : SplashAnimation(parent, manager, totalDuration, exceptionLogger) {

    /**
     * Both bounds are read once, when the object is built, from the logo's x and width and the
     * rectangle's width at that moment. With logo x 100, logo width 200 and rectangle width 50,
     * leftBound is 50 and rightBound is 350, which puts the rectangle just outside either edge of
     * the logo.
     */
    private val leftBound: Float           = this.logo!!.getX() - rectangle!!.width.toFloat()
    private val rightBound: Float          = this.logo!!.getX() + this.logo!!.width.toFloat() + rectangle!!.width.toFloat()
    private             var logoDrawable: AnimatedVectorDrawableCompat? = null
    private             var circleAnimator: ObjectAnimator?   = null

    /**
     * Also counts the two stages that run outside the shared set, so the splash reports as running
     * during the circle move and the vector drawable.
     */
    override fun isRunning(): Boolean {
        if (super.isRunning()) { return true }
        val localCircleAnimator = this.circleAnimator
        val circleAnimatorIsRunning = if (localCircleAnimator != null && localCircleAnimator.isRunning) true else false
        if (circleAnimatorIsRunning) { return true }
        val vectorDrawable = this.logoDrawable
        val animatedVectorDrawableIsRunning = if (vectorDrawable != null && vectorDrawable.isRunning) true else false
        return animatedVectorDrawableIsRunning
    }

    /**
     * Each of the two tracked stages is stopped only if it is running at that moment; stages after
     * them are held back by the isCancelled checks in their start callbacks.
     */
    override fun onCancelled() {
        var runningAnimator: ObjectAnimator? = null
        if (this.circleAnimator != null && this.circleAnimator!!.isRunning) {runningAnimator = this.circleAnimator!!}
        runningAnimator?.cancel()

        var runningDrawable: AnimatedVectorDrawableCompat? = null
        val localAVD = this.logoDrawable
        if (localAVD != null && localAVD.isRunning()) { runningDrawable = localAVD}
        runningDrawable?.stop()
    }

    override fun configureAnimations(set: AnimatorSet) {
        // The circle move takes 15% of the total, e.g. 300 ms of 2000 ms.
        val duration: Long = (totalDuration * 0.15f).toLong()

        // Targets the logo's right edge less half the rectangle width (integer division), e.g. 100
        // + 200 - 25 = 275. The passed set is not started here but carried on by the end listener.
        val animator =    ObjectAnimator.ofFloat(circle, View.X, this.logo!!.getX() + this.logo!!.width.toFloat() - rectangle!!.width / 2)
        animator.setDuration(duration)
        animator.addListener(LongCircleEndListener(set))
        animator.start()

        circleAnimator = animator
    }

    private fun createSlideAnimator(): Animator {
        val set = AnimatorSet()
        val setLTR = AnimatorSet()
        val setRTL = AnimatorSet()

        // The whole slide takes 40% of the total and each leg gets half of it, e.g. 800 ms of 2000
        // ms, or 400 ms per leg.
        val duration:Long = (totalDuration * 0.4f).toLong()

        // Left To Right
        var ltr: ObjectAnimator? = ObjectAnimator.ofFloat(rectangle, View.X, rightBound)
        // When the rightward leg ends, the first background's image is swapped, so its fade back
        // up to 0.05 on the return leg shows the new image.
        ltr!!.addListener(LongBackgroundListener())

        var ltrPart1: ObjectAnimator? = ObjectAnimator.ofFloat(firstBackground, View.ALPHA, 0f)
        var ltrPart2: ObjectAnimator? = ObjectAnimator.ofFloat(secondBackground, View.ALPHA, 0.05f)

        setLTR.setDuration(duration / 2)
        setLTR.playTogether(ltr, ltrPart1, ltrPart2)

        // Right To Left
        val rtl: ObjectAnimator? = ObjectAnimator.ofFloat(rectangle, View.X, leftBound)
        val rtlPart1: ObjectAnimator? = ObjectAnimator.ofFloat(firstBackground, View.ALPHA, 0.05f)
        val rtlPart2: ObjectAnimator? = ObjectAnimator.ofFloat(secondBackground, View.ALPHA, 0f)

        setRTL.setDuration(duration / 2)
        setRTL.playTogether(rtl, rtlPart1, rtlPart2)

        set.playSequentially(setLTR, setRTL)

        return set
    }

    private fun createScaleOutAnimator(): Animator {
        // Scales the logo and rectangle to zero and fades the first background out over 20% of the
        // total; the same two holders drive both scale animators.
        val duration:Long = (totalDuration * 0.2f).toLong()
        val scaleX = android.animation.PropertyValuesHolder.ofFloat(View.SCALE_X, 0f)
        val scaleY = android.animation.PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f)

        val logoAnim: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(logo, scaleX, scaleY)
        val backgroundAnim: ObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(rectangle, scaleX, scaleY)
        val background0Anim: ObjectAnimator? = ObjectAnimator.ofFloat(firstBackground, View.ALPHA, 0f)

        val set = AnimatorSet()
        // The finish listener sits on this last stage, so it fires when the scale-out ends.
        set.addListener(LongSplashFinishListener())
        set.setDuration(duration)
        set.playTogether(logoAnim, backgroundAnim, background0Anim)

        return set
    }

    private fun startLogoAnimation(animatorSet: AnimatorSet) {
        if (this.logo == null) { return }

        val duration:Long = (totalDuration * 0.2f).toLong()

        // Fill Logo
        var logoFill =  ObjectAnimator.ofInt(this.logo!!.getDrawable() as ClipDrawable, "level", 10000)
        // The fill ends when the rectangle's midpoint would pass the logo's right edge: duration ×
        // logoWidth / (logoWidth + rectangleWidth/2), e.g. 400 × 200 / 225 ≈ 355 ms.
        val l: Long = (duration * (this.logo!!.width.toFloat() / (this.logo!!.width + rectangle!!.width / 2).toFloat())).toLong()
        android.util.Log.d("LongSplashAnimation", "startLogoAnimation: $l")
        logoFill.setDuration(l)
        // The fill is started on its own, so it runs alongside the first stage of the set below
        // rather than before it.
        logoFill.start()

        // Fill background
        val b1 = ObjectAnimator.ofFloat(rectangle, View.X, leftBound)
        val b2 = ObjectAnimator.ofFloat(firstBackground, View.ALPHA, 0.05f)

        val s = AnimatorSet()
        s.setDuration(duration)
        s.playTogether(b1, b2)

        // Order: sweep to leftBound while the first background rises to 0.05, then the slide, then
        // the scale-out; animatorSet is started only here.
        animatorSet.playSequentially(s, createSlideAnimator(), createScaleOutAnimator())
        animatorSet.start()
    }

    private fun startVectorAnimation(animatorSet: AnimatorSet) {
        // If create returns null, no callback is registered and nothing starts, so the later
        // stages never begin.
        logoDrawable = AnimatedVectorDrawableCompat.create(parent.context, R.drawable.splash_animation)
       logoDrawable?.let {
           rectangle?.setImageDrawable(it)

            it.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationStart(drawable: Drawable?) {}

                override fun onAnimationEnd(drawable: Drawable?) {
                    // Skipped if cancelled by the time onAnimationEnd is called.
                    if (!isCancelled) {
                        startLogoAnimation(animatorSet)
                    }
                }
            })

            it.start()
        }
    }
    
    /**
     * Fires when the circle move ends. Unless the splash is cancelled, it shows the rectangle in
     * place of the circle and passes the shared set on to the vector stage.
     */
    inner class LongCircleEndListener internal constructor(private val set: AnimatorSet) : SplashAnimatorListener() {
        override fun onAnimationEnd(animator: android.animation.Animator) {
            if ((!this@LongSplashAnimation.isCancelled)) {
                rectangle!!.visibility = View.VISIBLE
                circle!!.visibility = View.INVISIBLE
                startVectorAnimation(set)
            }
        }
    }

    /**
     * Hides the logo and rectangle only when not cancelled, but calls notifyFinished either way.
     */
    inner class LongSplashFinishListener : SplashAnimatorListener() {
        override fun onAnimationEnd(animation: android.animation.Animator) {
            if((!this@LongSplashAnimation.isCancelled)) {
                logo?.visibility = View.INVISIBLE
                rectangle?.visibility = View.INVISIBLE
            }
            notifyFinished()
        }
    }

    internal inner class LongBackgroundListener : SplashAnimatorListener() {
        override fun onAnimationEnd(animation: Animator) {
            firstBackground?.setImageResource(R.drawable.splash_background3)
        }
    }

    companion object
}
