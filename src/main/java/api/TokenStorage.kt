/*
 * Persists access, previous-access and SDK token strings in ClipEventPrefs under fixed keys, and
 * treats any value without visible text as absent. Replacing or clearing the access token first
 * copies the current one into the previous slot, so one earlier token is kept. A process-wide flag
 * in the companion can make getAccessToken return a deliberately altered value.
 */
package api

import app.util.ClipEventPrefs
import app.util.ValidationUtils
import kotlin.Pair

class TokenStorage(private val prefs: ClipEventPrefs) : TokenStore {


    companion object {
        /**
         * The flag lives in the companion object, so every instance shares it. It is held only in
         * memory and is false again after the process restarts.
         */
        private var wrongTokenMode = false
        @JvmStatic
        val isWrongTokenMode: Boolean
            get() = wrongTokenMode

        @JvmStatic
        fun setWrongTokenMode(mode: Boolean) {
            wrongTokenMode = mode
        }
    }

    /**
     * The current token is read through getAccessToken, so the saved previous token includes the
     * "Bearer " prefix, and in wrong-token mode the suffix as well. If there is no current token,
     * the previous one is left unchanged.
     */
    private fun storeCurrentAsPrevious() {
        val currentToken: String? = getAccessToken()
        if (ValidationUtils.hasVisibleText(currentToken)) {
            setPreviousAccessToken(currentToken)
        }
    }

    override fun getSdkTokens(): Pair<String, String>? {
        val accessToken = prefs.getString("extra_syvonex_sdk_access_token ")
        val validationToken = prefs.getString("extra_syvonex_sdk_validation_token ")

        val hasAccessToken = ValidationUtils.hasVisibleText(accessToken)
        val hasValidationToken = ValidationUtils.hasVisibleText(validationToken)

        // Both SDK tokens must have visible text. If either is blank, the method returns null even
        // though the other value stays stored.
        return if (hasAccessToken && hasValidationToken) Pair(accessToken, validationToken) else null

    }

    /**
     * Passing a null pair writes null under both keys.
     */
    override fun setSdkTokens(validationTokenPair: Pair<String, String>?) {
        prefs.writeString("extra_syvonex_sdk_access_token ", validationTokenPair?.first)
        prefs.writeString("extra_syvonex_sdk_validation_token ", validationTokenPair?.second)
    }

    override fun clearSdkTokens() {
        prefs.writeString("extra_syvonex_sdk_access_token ", "")
        prefs.writeString("extra_syvonex_sdk_validation_token ", "")
    }

    override fun getAccessToken(): String? {
        val token = prefs.getString("extra_access_token ")
        if (!ValidationUtils.hasVisibleText(token)) {
            return null
        } else {
            // A stored value "abc" is returned as "Bearer abc", the bearer-scheme form.
            val result = "Bearer " + prefs.getString("extra_access_token ")
            // a suffix deliberately invalidates the token while wrong-token mode is on
            if (wrongTokenMode) {
                return result + "wrong"
            }
            return result
        }
    }

    override fun setAccessToken(token: String?) {
        this.storeCurrentAsPrevious()
        prefs.writeString("extra_access_token ", token)
    }

    override fun clearAccessToken() {
        this.storeCurrentAsPrevious()
        prefs.writeString("extra_access_token ", "")
    }

    override fun getPreviousAccessToken(): String? {
        val token = prefs.getString("extra_previous_access_token ")
        return if (!ValidationUtils.hasVisibleText(token)) null else token
    }

    override fun setPreviousAccessToken(token: String?) {
        prefs.writeString("extra_previous_access_token ", token)
    }
}
