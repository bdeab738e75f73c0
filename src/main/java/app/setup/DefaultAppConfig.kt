package app.setup

import android.content.Context
import app.config.EnvironmentConfig

/**
 * isLocalAuthEnabled, isFacebookEnabled, clientId, applyVisibility, isSkipIntroEnabled and getAuthRoute are
 * extra members, not EnvironmentConfig overrides.
 */
class DefaultAppConfig : EnvironmentConfig() {

    override fun getVersionName() = null

    fun isLocalAuthEnabled() = true

    fun isFacebookEnabled() = true

    /**
     * No separate Facebook client id, so the login client id stays the app's own.
     */
    val clientId = ""

    override fun getLabel(context: Context) = ""

    override fun isLoginRequired() = true

    fun applyVisibility(visibility: Int) = visibility

    override fun isAnalyticsEnabled() = true

    override fun isTutorialEnabled() = false

    override fun isSkipAllowed() = true

    fun isSkipIntroEnabled() = true

    override fun isRemoteConfigEnabled() = true

    override fun isPermissionLabelEnabled() = true

    override fun isPlayerTabEnabled() = true

    fun getAuthRoute() = "auth/local"
}
