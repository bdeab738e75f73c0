/*
 * Detects the soft keyboard by comparing the root view's height with the window's visible frame on
 * each global layout pass, and reports requests, appearances and dismissals to a KeyboardListener.
 * Tracked views start the process: a click marks a show as pending and attaches the layout
 * listener, and gaining focus attaches it and posts a detach check 500 ms later. The keyboardShown
 * and showPending flags decide which callbacks fire and when the layout listener may be removed.
 * Dismissals run as Runnables posted to the base view.
 */
package com.syvonex.player.ui.event

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager

import app.util.AppUtils

import java.lang.ref.WeakReference
import java.util.LinkedList

import kotlin.math.min

open class SoftKeyboardWatcher(
    context: Context,
    baseView: View?,
    onSoftKeyboardListener: KeyboardListener?
) {
    interface KeyboardListener {
        fun onShowRequested()
        fun onShown(size: Int)
        fun onDismissed()
    }

    companion object

    private val appContext: Context = context.applicationContext

    private val trackedViews = LinkedList<WeakReference<View>>()
    /**
     * Passed to AppUtils.checkNotNull at construction. After release() sets it to null, the early
     * return in checkKeyboardHeight and every ?. call on it skip their work.
     */
    private var baseView: View? = baseView.also { AppUtils.checkNotNull(it, "You missed provide base View") }
    private var listener: KeyboardListener? = onSoftKeyboardListener

    /**
     * keyboardShown is set once a height above the threshold is seen. showPending covers the span
     * from a click on a tracked view until the keyboard is seen or the dismissal runs.
     */
    private var keyboardShown = false
    private var showPending = false
    private var layoutListenerAttached = false
    private val keyboardThreshold: Int
    private val statusBarHeight: Int by lazy {
        val resourceId = appContext.resources.getIdentifier("status_bar_height", "dimen", "android")
        return@lazy if (resourceId > 0) {
            appContext.resources.getDimensionPixelSize(resourceId)
        } else {
            (24 * appContext.resources.displayMetrics.density).toInt()
        }
    }

    constructor(
        activity: Activity,
        baseView: View?,
        onSoftKeyboardListener: KeyboardListener?
    ) : this(activity.applicationContext, baseView, onSoftKeyboardListener)

    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        checkKeyboardHeight()
    }

    init {
        // If the window service is unavailable, the metrics stay at zero and the threshold becomes
        // 0. For a 1080x2340 display, min(468, 216) gives 216.
        val displayMetrics = DisplayMetrics()
        appContext.getSystemService(Context.WINDOW_SERVICE)?.let {
            val windowManager = it as WindowManager
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        // A visible-frame loss above a fifth of the smaller screen side counts as a keyboard
        keyboardThreshold = min(displayMetrics.heightPixels / 5, displayMetrics.widthPixels / 5)
    }

    private val dismissRunnable = Runnable {
        onDismissedRunnable()
    }

    private val detachRunnable = Runnable {
        onDetachRequested()
    }

    private val clickListener = View.OnClickListener {
        onTrackedClick(it)
    }

    private val focusListener = View.OnFocusChangeListener { view, hasFocus ->
        onTrackedFocusChanged(view, hasFocus)
    }

    private fun checkKeyboardHeight() {
        val r = Rect()
        val v = baseView ?: return
        v.getWindowVisibleDisplayFrame(r)
        // For example, a root height of 2400 and a visible frame from 80 to 1500 give 2400 - 1420
        // = 980. This exceeds a threshold of 216, so the keyboard counts as shown. Space the frame
        // excludes at the top is included in the result.
        val currentKeyboardHeight = v.rootView.height - (r.bottom - r.top)

        if (currentKeyboardHeight > keyboardThreshold) {
            notifyKeyboardShown(currentKeyboardHeight)
        } else {
            scheduleDismiss()
        }
    }

    private fun attachLayoutListener() {
        // The flag stops the same listener from being added twice across clicks and focus changes.
        if (!layoutListenerAttached) {
            baseView?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
            layoutListenerAttached = true
        }
    }

    private fun onDetachRequested() {
        detachLayoutListenerIfIdle()
    }

    /**
     * Detach runs after the flags are cleared, so the listener is removed once the keyboard is
     * dismissed.
     */
    private fun onDismissedRunnable() {
        listener?.onDismissed()
        keyboardShown = false
        showPending = false
        detachLayoutListenerIfIdle()
    }

    private fun onTrackedClick(view: View) {
        onInputActivated()
    }

    /**
     * Losing focus does nothing. The delayed detach removes the listener only if, by then, no
     * click has set showPending and no keyboard has been seen.
     */
    private fun onTrackedFocusChanged(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            attachLayoutListener()
            baseView?.postDelayed(detachRunnable, 500)
        }
    }

    /**
     * While a show is pending but not yet seen, the dismissal waits 300 ms, so a keyboard still
     * appearing can cancel it through notifyKeyboardShown. Re-posting restarts that delay. Once
     * the keyboard is shown, the dismissal is posted at once. With neither flag set, nothing is
     * scheduled.
     */
    private fun scheduleDismiss() {
        when {
            !keyboardShown && showPending -> {
                baseView?.removeCallbacks(dismissRunnable)
                baseView?.postDelayed(dismissRunnable, 300)
            }
            keyboardShown -> {
                baseView?.removeCallbacks(dismissRunnable)
                baseView?.post(dismissRunnable)
            }
        }
    }

    private fun notifyKeyboardShown(keyboardHeight: Int) {
        // onShown fires on the first detection, or while a request is pending. Later layout passes
        // with the keyboard still up, even at a new height, do not repeat it.
        if (!keyboardShown || showPending) {
            listener?.onShown(keyboardHeight)
        }
        keyboardShown = true
        showPending = false
        baseView?.removeCallbacks(dismissRunnable)
    }

    private fun onInputActivated() {
        // onShowRequested fires once per cycle, until the dismissal clears both flags.
        if (!showPending && !keyboardShown) {
            listener?.onShowRequested()
            showPending = true
        }
        attachLayoutListener()
    }

    private fun detachLayoutListenerIfIdle() {
        if (layoutListenerAttached && !keyboardShown && !showPending) {
            baseView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
            layoutListenerAttached = false
        }
    }

    /**
     * Replaces any click and focus listeners the view already has. Weak references let the watcher
     * reach the view in release() without keeping it alive.
     */
    fun trackView(trackedView: View) {
        trackedView.setOnClickListener(clickListener)
        trackedView.setOnFocusChangeListener(focusListener)
        trackedViews.add(WeakReference(trackedView))
    }

    fun release() {
        // The unconditional removal that follows also covers the case where the flags kept the
        // listener attached.
        detachLayoutListenerIfIdle()
        baseView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
        baseView?.removeCallbacks(dismissRunnable)
        baseView?.removeCallbacks(detachRunnable)
        baseView = null

        // Views that have already been collected are skipped. Views still alive lose their click
        // and focus listeners, whether or not they were set by this watcher.
        trackedViews.forEach {
            it.get()?.apply {
                setOnClickListener(null)
                setOnFocusChangeListener(null)
            }
        }
    }

    val isKeyboardShown: Boolean
        get() = keyboardShown
}
