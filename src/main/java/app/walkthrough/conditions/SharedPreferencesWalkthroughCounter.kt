/*
 * Stores walkthrough counts in SharedPreferences under each id; an unknown id reads as 0, and
 * writes go through apply.
 */
package app.walkthrough.conditions

import android.content.SharedPreferences
import app.anchor.WalkthroughCounter

class SharedPreferencesWalkthroughCounter(private val prefs: SharedPreferences) :
    WalkthroughCounter {
    override fun getCount(id: String): Int {
        return prefs.getInt(id, 0)
    }

    override fun setCount(id: String, times: Int) {
        prefs.edit().putInt(id, times).apply()
    }
}
