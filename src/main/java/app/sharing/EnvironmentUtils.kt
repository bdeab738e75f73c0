package app.sharing

import android.util.Log
import app.api.Environment2
import app.auth.AuthSession
import config.backend.BackendEnvironment
import config.backend.BackendSettingsManager

/*
 * Utility class to set the backend environment and auth credentials.
 */
class EnvironmentUtils {
    companion object EnvironmentCompanion {
        /**
         * Set environment based on environmentType param.
         *
         * @param environmentType values supported {@link Environment2}.
         * @param token is used for [AuthSession] auth info
         * @param signature is used for [AuthSession] auth info.
         */
        @JvmStatic
        fun setEnvironment(environmentType: Environment2, token: String?, signature: String?) {

            // Both values are required. On rejection neither the environment nor the credentials
            // change, so the two never get out of step.
            if (token.isNullOrEmpty() || signature.isNullOrEmpty()) {
                Log.e("EnvironmentUtils", "Incorrect token or signature. Can't set environment.")
                return
            }

            BackendSettingsManager.getInstance().environment = toBackendEnvironment(environmentType)
            AuthSession.getInstance().saveCredentials(token, signature)
        }

        private fun toBackendEnvironment(environmentType: Environment2): BackendEnvironment = when (environmentType) {
            Environment2.PRODUCTION -> BackendEnvironment.PRODUCTION
            Environment2.STAGING -> BackendEnvironment.STAGING
            Environment2.DEVELOPMENT -> BackendEnvironment.DEVELOPMENT
            // CUSTOM and DEFAULT have no backend counterpart and map to DEVELOPMENT. This when has
            // no else branch, so a new Environment2 constant will not compile until it is mapped
            // here.
            Environment2.CUSTOM, Environment2.DEFAULT -> {
                Log.e("EnvironmentUtils", "Environment type is: $environmentType. Setting BackendEnvironment.DEVELOPMENT instead.")
                BackendEnvironment.DEVELOPMENT
            }
        }

    }
}
