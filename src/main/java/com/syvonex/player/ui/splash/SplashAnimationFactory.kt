/*
 * Builds the splash animation for a given token: a non-empty token gives the short one, and a null
 * or empty token gives the long one. Each gets its total duration from an integer resource.
 * createTask returns a no-op task with zero duration unless a subclass overrides it.
 */
package com.syvonex.player.ui.splash

import android.content.Context
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import app.util.ExceptionLogger
import com.syvonex.player.R

open class SplashAnimationFactory(private val context: Context, private val token: String?) {

    class StartSpec(val runnable: Runnable, val duration: Long)
    open fun createTask(parent: ViewGroup): StartSpec { return  StartSpec(runnable = {}, duration = 0L)}
    open fun createAnimation(parent: FrameLayout, manager: WindowManager, exceptionLogger: ExceptionLogger): SplashAnimation {
        // A non-empty token selects the short animation
        if((token != null) && token.isNotEmpty()) {
            return ShortSplashAnimation(parent, manager, context.getResources().getInteger(R.integer.splash_animation_short_duration), exceptionLogger)
        }
        return LongSplashAnimation(parent, manager, context.getResources().getInteger(R.integer.splash_animation_long_duration), exceptionLogger)
    }
}
