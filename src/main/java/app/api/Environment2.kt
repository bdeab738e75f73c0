/*
 * Lists the API environments. Each is stored in preferences as its prefsKey, which toString
 * returns, so a stored value round-trips through fromKey.
 */
package app.api

import android.util.Log

enum class Environment2 constructor(val prefsKey: String) {
    PRODUCTION("production_key"),
    DEVELOPMENT("development_key"),
    STAGING("staging_key"),
    CUSTOM("custom_key"),
    DEFAULT("default");

    companion object {
        /**
         * Matching ignores case, so "STAGING_KEY" gives STAGING. Null or unmatched text is logged
         * and becomes DEFAULT.
         */
        fun fromKey(text: String?): Environment2 {
            if (null != text) {
                for (v in values()) if (text.equals(
                        v.prefsKey,
                        ignoreCase = true
                    )
                ) return v
            }
            Log.e(
                "EnvironmentType",
                " Undefined Environment type; EnvironmentType = $text"
            )
            return DEFAULT
        }
    }

    override fun toString(): String {
        return prefsKey
    }
}
