/*
 * Keeps redrawing a view for a short window after a start call. It posts one shared runnable at 0,
 * 20 and so on up to 280 ms, 15 posts in all. The view is held weakly, and cancelling, posting and
 * redrawing each first check that it still exists and is attached.
 */
package app.ui

import android.util.Log
import android.view.View
import java.lang.ref.WeakReference

class DelayedViewInvalidator(view: View) {

    private val step = 20
    private val duration = 300
    private val viewRef: WeakReference<View> = WeakReference(view)

    /**
     * All posts use the same runnable instance, so one removeCallbacks drops every pending redraw
     * at once. A detached view is skipped.
     */
    fun cancelInvalidate() {
        viewRef.get()?.takeIf { it.isAttachedToWindow }?.let { view ->
            view.removeCallbacks(invalidateRunnable)
        }
    }

    fun startInvalidating() {

        val view = viewRef.get()
        if (view == null || !view.isAttachedToWindow) {
            Log.e("ViewUpdater", "Can't update view; View == null")
            return
        }

        var reminder = 0

        while (reminder < duration) {
            view.postDelayed(invalidateRunnable, reminder.toLong())
            reminder += step
        }
    }

    private val invalidateRunnable = Runnable { invalidateView(this) }

    companion object {
        private fun invalidateView(updater: DelayedViewInvalidator) {
            updater.viewRef.get()?.takeIf { it.isAttachedToWindow }?.let {
                it.invalidate()
            }
        }
    }
}
