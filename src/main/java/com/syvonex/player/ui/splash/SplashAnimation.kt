/*
 * Base class for a splash animation that binds its views from a parent layout, centres the logo on
 * the real display size, and holds an AnimatorSet that subclasses fill in through
 * configureAnimations. start builds a fresh set after cancelling a running one. cancel is final:
 * it unbinds the views, so a later start only logs an error. Subclasses report completion with
 * notifyFinished, which forwards to the registered OnFinishListener.
 */
package com.syvonex.player.ui.splash

import android.animation.Animator
import android.animation.AnimatorSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder
import com.syvonex.player.R
import app.util.ExceptionLogger

abstract class SplashAnimation (val parent: FrameLayout,
                                manager: WindowManager,
                                val totalDuration: Int,
                                private val exceptionLogger: ExceptionLogger) {
    /**
     * Leaves only onAnimationEnd for subclasses to implement.
     */
    abstract inner class SplashAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

    @BindView(R.id.first_background)
    @JvmField
    var firstBackground: ImageView? = null
    @BindView(R.id.second_background)
    @JvmField
    var secondBackground: ImageView? = null
    @BindView(R.id.splash_logo)
    @JvmField
    var logo: ImageView? = null
    @BindView(R.id.rectangle)
    @JvmField
    var rectangle: ImageView? = null
    @BindView(R.id.circle)
    @JvmField
    var circle: ImageView? = null
    @BindView(R.id.startVector)
    @JvmField
    var startVector: Button? = null
    @BindView(R.id.start)
    @JvmField
    var start: Button? = null
    private var animatorSet: AnimatorSet? = null
    private var finishListener: OnFinishListener? = null
    protected var isCancelled = false
        private set
    private var unbinder: Unbinder? = null
    private var startTime: Long = 0

    init {
        val displayMetrics = DisplayMetrics()
        // Real metrics include the system bar areas, so the margins centre against the full
        // screen.
        manager.defaultDisplay.getRealMetrics(displayMetrics)
        val windowWidth = displayMetrics.widthPixels.toFloat()
        val windowHeight = displayMetrics.heightPixels.toFloat()
        unbinder = ButterKnife.bind(this, parent)

        if (logo != null) {
            // The margin is half the spare space. For example, 1080 px wide with a 400 px logo
            // gives 340, and no spare space gives 0.
            val leftMargin = if (windowWidth > logo!!.width) {
                ((windowWidth - logo!!.width) / 2).toInt()
            } else {
                0
            }
            val topMargin = if (windowHeight > logo!!.height) {
                ((windowHeight - logo!!.height) / 2).toInt()
            } else {
                0
            }
            val params =
                logo!!.layoutParams as FrameLayout.LayoutParams
            params.setMargins(leftMargin, topMargin, leftMargin, topMargin)
            logo!!.layoutParams = params
            val rectParams =
                rectangle!!.layoutParams as FrameLayout.LayoutParams
            // The rectangle shares the logo's margins except its right one, which is reduced by
            // half its own width.
            rectParams.setMargins(leftMargin, topMargin, leftMargin - rectangle!!.width / 2, topMargin)
            rectangle!!.layoutParams = rectParams
        }
    }

    protected open fun onCancelled() {}

    fun setFinishListener(listener: OnFinishListener) {
        finishListener = listener
    }

    open fun isRunning(): Boolean {
        return if (animatorSet != null) {
            animatorSet!!.isRunning
        } else false
    }

    fun start() {
        // Starting after cancel is refused, because cancel nulls the unbinder after unbinding the
        // views.
        if (isCancelled || unbinder == null) {
            exceptionLogger.logToCrashlytics(IllegalStateException("Can't start SplashAnimation; isCancelled = $isCancelled  unbinder = $unbinder"))
            return
        }
        if (animatorSet?.isRunning == true) {
            animatorSet!!.cancel()
        }
        // configureAnimations receives the new empty set. This base method never starts the set,
        // so starting it is left to the override.
        animatorSet = AnimatorSet().also {
            configureAnimations(it)
        }
        startTime = System.currentTimeMillis()
        Log.d(TAG, "start: $startTime")
    }

    fun cancel() {
        // Set first, so the flag is already true while the set is cancelled and while onCancelled
        // runs.
        isCancelled = true
        if (animatorSet?.isRunning == true) {
            animatorSet!!.cancel()
        }
        onCancelled()

        unbinder?.unbind()
        unbinder = null
    }

    protected fun notifyFinished() {
        // Logs the milliseconds elapsed since the last start.
        Log.d("SplashAnimation", "finish: " + (System.currentTimeMillis() - startTime))
        finishListener?.onFinish()
    }

    open fun configureAnimations(set: AnimatorSet) {}

    interface OnFinishListener {
        fun onFinish()
    }

    companion object {
        protected const val TAG = "SplashAnimation"
    }

}
