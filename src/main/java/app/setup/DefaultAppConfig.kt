package app.setup

import android.content.Context
import app.config.EnvironmentConfig

/**
 * isLocalAuthEnabled, applyVisibility, isSkipIntroEnabled and getAuthRoute are extra members, not
 * EnvironmentConfig overrides.
 */
class DefaultAppConfig : EnvironmentConfig() {

    override fun getVersionName() = null

    fun isLocalAuthEnabled() = true

    override fun getLabel(context: Context) = ""

    override fun isLoginRequired() = true

    fun applyVisibility(visibility: Int) = visibility

    override fun isAnalyticsEnabled() = true

    override fun isTutorialEnabled() = false

    override fun isSkipAllowed() = true

    fun isSkipIntroEnabled() = true

    override fun isRemoteConfigEnabled() = true

    fun getAuthRoute() = "auth/local"
}
