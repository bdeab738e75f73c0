package app.util

/**
 * Lets a click through only when at least intervalMs passed since the last click let through.
 */
class ClickThrottle @JvmOverloads constructor(private val intervalMs: Long = 1000L) {
    private var lastClickTime = 0L

    @JvmOverloads
    fun isClickAllowed(now: Long = System.currentTimeMillis()): Boolean {
        if (now - lastClickTime < intervalMs) {
            return false
        }
        lastClickTime = now
        return true
    }
}
