/*
 * Keeps push-token state in Preferences under three keys: the active token, a got-token flag and a
 * force-add flag. requestTokenIfNeeded sets the force flag and queues StoreTokenJobIntentService
 * work only while the got-token flag is false. The getters fall back to "" and false when a key is
 * missing. clearTokenState removes the got-token and active-token keys but keeps the force flag,
 * so the next request queues the work again.
 */
package gcm.token

import android.content.Context
import android.content.Intent
import app.util.Preferences
import com.syvonex.player.gcm.StoreTokenJobIntentService

class TokenManager(private val preferenceStore: Preferences) {

    fun requestTokenIfNeeded(context: Context) {
        if (!isGotToken) {
            setForceAddToken(true)
            StoreTokenJobIntentService.enqueueWork(context, Intent(context, StoreTokenJobIntentService::class.java))
        }
    }

    val activeToken: String
        get() = preferenceStore.getString(KEY_ACTIVE_TOKEN, "")

    val isGotToken: Boolean
        get() = preferenceStore.getBoolean(KEY_GOT_TOKEN, false)

    val isForceAddToken: Boolean
        get() = preferenceStore.getBoolean(KEY_FORCE_ADD_TOKEN, false)

    fun clearTokenState() {
        preferenceStore.removeKeys(
            listOf(
                KEY_GOT_TOKEN,
                KEY_ACTIVE_TOKEN
            )
        )
    }

    fun setActiveToken(token: String) {
        preferenceStore.writeString(KEY_ACTIVE_TOKEN, token)
    }

    fun setGotToken(gotToken: Boolean) {
        preferenceStore.putBoolean(KEY_GOT_TOKEN, gotToken)
    }

    fun setForceAddToken(forceTokenUpdate: Boolean) {
        preferenceStore.putBoolean(KEY_FORCE_ADD_TOKEN, forceTokenUpdate)
    }

    companion object {
        private const val KEY_GOT_TOKEN = "isGotToken"
        private const val KEY_ACTIVE_TOKEN = "activeToken"
        private const val KEY_FORCE_ADD_TOKEN = "forceAddToken"
    }
}
