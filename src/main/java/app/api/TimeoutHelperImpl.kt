/*
 * Records the last load time per EventLabel in the default shared preferences and reports a
 * timeout once more than ten minutes have passed. Reset stores 0, so a reset label and a label
 * that was never recorded both count as timed out immediately.
 */
package app.api

import android.content.Context
import android.util.Log
import androidx.preference.PreferenceManager
import com.syvonex.player.core.presentation.model.EventLabel
import java.util.concurrent.TimeUnit

class TimeoutHelperImpl private constructor(context: Context) : TimeoutHelper {
    private val prefs =
        PreferenceManager.getDefaultSharedPreferences(context)

    override fun resetTimeout(label: EventLabel) =
        prefs.edit().putLong(buildTimeoutKey(label), 0).apply()

    /**
     * The comparison is strict: recorded 9 minutes ago gives 540000 ms, which is not above 600000,
     * so this returns false; at 10 minutes and 1 ms it returns true.
     */
    override fun hasTimedOut(label: EventLabel): Boolean {
        val lastTime = getLastTime(label)
        val delta = System.currentTimeMillis() - lastTime
        Log.d(TAG, "isTimeout: $label delta:$delta")
        return delta > timeoutMillis
    }

    override fun resetTimeouts(list: List<EventLabel>) =
        list.forEach { p -> resetTimeout(p) }

    override fun recordTime(label: EventLabel) {
        Log.d(TAG, "setTime: $label")
        prefs.edit().putLong(buildTimeoutKey(label), System.currentTimeMillis()).apply()
    }

    /**
     * Returns 0 when nothing has been stored for the label.
     */
    fun getLastTime(label: EventLabel): Long {
        val lastTime = prefs.getLong(buildTimeoutKey(label), 0)
        return lastTime
    }

    companion object {
        private const val TAG = "TimeoutHelperImpl"
        private const val TIMEOUT_EXTRA_PREFERENCE_KEY = "extra_prefs_key_timeout"

        private val timeoutMillis = TimeUnit.MINUTES.toMillis(10)

        private fun buildTimeoutKey(label: EventLabel): String {
            // For example, a label value "live" gives "extra_prefs_key_timeoutlive".
            return TIMEOUT_EXTRA_PREFERENCE_KEY + label.value
        }

        fun getInstance(context: Context): TimeoutHelperImpl {
            return TimeoutHelperImpl(context)
        }
    }
}
