/*
 * Stores one integer offset per content name in the default shared preferences, under the key
 * "offset_key" followed by the name. A name that was never set reads as 0.
 */
package app.api

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

class ContentOffsetStore private constructor(context: Context) {
    private val prefs: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    fun getOffset(contentName: String): Int {
        return prefs.getInt(
            Companion.buildOffsetKey(contentName),
            0
        )
    }

    fun setOffset(
        contentName: String,
        nextPage: Int
    ): Unit {
        // apply() writes asynchronously, but a getOffset that follows on the same preferences
        // already sees the new value.
        prefs.edit().putInt(Companion.buildOffsetKey(contentName), nextPage)
            .apply()
    }

    companion object {
        private const val OFFSET_KEY = "offset_key"

        private fun buildOffsetKey(name: String): String {
            return OFFSET_KEY + name
        }

        /**
         * A new wrapper is built on each call; state is shared only through the preferences file.
         */
        fun getInstance(context: Context): ContentOffsetStore {
            return ContentOffsetStore(context)
        }
    }
}
