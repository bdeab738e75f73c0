/*
 * Builds layout parameters for ConstraintLayout and LinearLayout containers. They either fill the
 * parent in both dimensions, or, in portrait, take the full width and a height of nine sixteenths
 * of the screen's real width. The two orientation methods apply the same rule and fall back to the
 * match-parent builders for every other orientation, including undefined.
 */
package com.syvonex.player.ui.event

import android.app.Activity
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

object LayoutParamsFactory {

    fun matchParentConstraintParams(): ConstraintLayout.LayoutParams =
        ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )

    fun matchParentLinearParams(): LinearLayout.LayoutParams =
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

    fun constraintParamsForOrientation(
        activity: Activity,
        newConfig: Configuration
    ): ConstraintLayout.LayoutParams =
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            // Real metrics count the whole display, including system bars. For example, a real
            // width of 1080 px gives 1080 * 9.0 / 16 = 607.5, which is truncated to a height of
            // 607.
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                (displayMetrics.widthPixels * 9.0 / 16).toInt()
            )
        } else {
            matchParentConstraintParams()
        }

    fun linearParamsForOrientation(
        activity: Activity,
        newConfig: Configuration
    ): LinearLayout.LayoutParams =
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            // Uses the same 9/16 height rule as the ConstraintLayout variant but returns
            // LinearLayout parameters.
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (displayMetrics.widthPixels * 9.0 / 16).toInt()
            )
        } else {
            matchParentLinearParams()
        }
}
