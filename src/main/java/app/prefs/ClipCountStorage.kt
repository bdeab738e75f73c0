/*
 * Stores the clips count in SharedPreferences under the key "ClipsCount", written with apply(),
 * which persists to disk asynchronously.
 */
package app.prefs

import android.content.SharedPreferences
import app.clips.presentation.ClipsCountStore

class ClipCountStorage(private val preference: SharedPreferences) : ClipsCountStore {
    override fun saveClipsCount(value: Int) {
        preference.edit().putInt("ClipsCount", value).apply()
    }

    companion object ClipCountCompanion
}
