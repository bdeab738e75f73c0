/*
 * Chooses the server base URL from a map keyed by Environment2, using an environment fixed at
 * construction, and exposes it through the ApiHelperImpl overrides. getBaseUrl and getCurrentUrl
 * both resolve the URL again on every call, and getBaseUrl adds a versioned path segment to it.
 */
package api

import android.util.Log
import app.api.ApiHelperImpl
import app.api.Environment2
import app.util.Preferences

class ServerUrlProvider (prefs: Preferences,
                         private val currentServerType: Environment2,
                         urls: Map<Environment2, String>
) : ApiHelperImpl(prefs, urls) {
    companion object {
        private val LOG_TAG = ServerUrlProvider::class.java.simpleName
    }


    private fun resolveBaseUrl(): String {
        var result: String = when (getEnvironmentType()) {
            Environment2.PRODUCTION -> getUrls()[Environment2.PRODUCTION]!!
            Environment2.STAGING -> getUrls()[Environment2.STAGING]!!
            Environment2.DEVELOPMENT -> getUrls()[Environment2.DEVELOPMENT]!!
            // DEFAULT and CUSTOM have no URL of their own here, so they log an error and fall back
            // to the PRODUCTION entry. If the chosen key has no map entry, the !! assertion
            // throws.
            Environment2.DEFAULT, // shouldn't normally happen
            Environment2.CUSTOM -> {
                Log.e(LOG_TAG, " Undefined environment Type")
                getUrls()[Environment2.PRODUCTION]!!
            }
        }
        return result
    }

    override fun getEnvironmentType(): Environment2 = currentServerType

    override fun getCurrentUrl(): String {
        return resolveBaseUrl()
    }

    override fun getBaseUrl(attachApiVersion: Boolean): String {
        val base = resolveBaseUrl()
        // For a base B and version string V, true gives B + "api/vV/" and false gives B + "vV/".
        // No slash is inserted between the base and the segment, so the base must already end with
        // one.
        return base + if (attachApiVersion) "api/v" + getVersionString() + "/" else "v" + getVersionString() + "/"
    }
}
