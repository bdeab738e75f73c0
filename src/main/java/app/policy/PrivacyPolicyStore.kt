/*
 * Remembers across app restarts whether the privacy policy has been shown. The flag is one boolean
 * in the private SharedPreferences file named by PREFERENCES_PRIVACY_POLICY. create builds the
 * store from a Context.
 */
package app.policy

import android.content.Context
import android.content.SharedPreferences

class PrivacyPolicyStore(private val preferences: SharedPreferences) {
    val isPrivacyPolicyShown: Boolean get() = preferences.getBoolean(KEY_PREF_PRIVACY_POLICY_SHOWN, false)

    fun setPrivacyPolicyShown() {
        // This class only ever sets the flag to true. apply writes to disk asynchronously.
        preferences.edit().putBoolean(KEY_PREF_PRIVACY_POLICY_SHOWN, true).apply()
    }

    companion object {
        private const val PREFERENCES_PRIVACY_POLICY: String = "Policy"
        private const val KEY_PREF_PRIVACY_POLICY_SHOWN: String = "isPrivacyPolicyShowed"

        fun create(context: Context): PrivacyPolicyStore {
            return PrivacyPolicyStore(
                context.getSharedPreferences(
                    PREFERENCES_PRIVACY_POLICY,
                    Context.MODE_PRIVATE
                )
            )
        }
    }
}
