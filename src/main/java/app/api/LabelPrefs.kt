/*
 * Keeps nullable strings per EventLabel in the default shared preferences, under "extra_prefs_key"
 * plus the label's value. An optional suffix key can be appended to give a label several entries,
 * and getString and putString2 use raw keys without the prefix.
 */
package app.api

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.syvonex.player.core.presentation.model.EventLabel

open class LabelPrefs private constructor(context: Context) {
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * This goes through getString, so a subclass that overrides getString also changes this
     * lookup.
     */
    open fun getStringForLabel(label: EventLabel): String? = getString(
        Companion.buildLabelKey(label)
    )

    open fun getStringForLabelKey(
        label: EventLabel, key: String
    ): String? = prefs.getString(Companion.buildLabelKeyWithSuffix(label, key), null)

    open fun getString(key: String): String? = prefs.getString(key, null)

    /**
     * Putting null removes the key, as Android's SharedPreferences editor defines, so a later read
     * returns null.
     */
    open fun putStringForLabel(
        value: String?, label: EventLabel
    ) = prefs.edit().putString(Companion.buildLabelKey(label), value).apply()

    open fun putStringForLabelKey(
        value: String?, label: EventLabel, key: String
    ): Unit {
        prefs.edit().putString(Companion.buildLabelKeyWithSuffix(label, key), value)
            .apply()
    }

    open fun putString2(value: String?, key: String): Unit {
        prefs.edit().putString(key, value).apply()
    }


    companion object {
        private const val EXTRA_PREFERENCE_KEY = "extra_prefs_key"

        private fun buildLabelKey(label: EventLabel): String {
            return EXTRA_PREFERENCE_KEY + label.value
        }

        private fun buildLabelKeyWithSuffix(
            label: EventLabel, key: String
        ): String {
            // For example, a label value "live" with key "_page" gives "extra_prefs_keylive_page".
            return EXTRA_PREFERENCE_KEY + label.value + key
        }

        fun getInstance(context: Context): LabelPrefs {
            return LabelPrefs(context)
        }
    }
}
