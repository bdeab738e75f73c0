package app.auth

import core.common.AppConfigurationNotifier

class AuthSession private constructor() : AuthProvider {
    override fun getToken(): String? = Companion.token
    override fun getSignature(): String? = Companion.signature


    fun saveCredentials(token: String, signature: String) {
        Companion.token = token
        Companion.signature = signature
        // Both values are stored before listeners hear of the change.
        AppConfigurationNotifier.notifyConfigurationChanged()
    }

    /**
     * The credentials live in the companion, so every caller of getInstance() shares one token and
     * signature.
     */
    companion object {
        private var token: String? = null
        private var signature: String? = null
        private val sharedInstance: AuthSession by lazy { AuthSession() }

        @JvmStatic
        fun getInstance(): AuthSession = sharedInstance
    }
}
