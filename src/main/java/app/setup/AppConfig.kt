/*
 * Declares the settings an implementation must supply: a key, terms and version strings, a label
 * read through a Context, several on/off switches, a map of strings by Environment2, and a splash
 * factory built from an optional token.
 */
package app.setup

import android.content.Context
import app.api.Environment2
import com.syvonex.player.ui.splash.SplashAnimationFactory

interface AppConfig {

    val key: String
    fun getTermsUrl(): String
    fun getVersionName(): String?
    fun isAnalyticsEnabled(): Boolean
    fun getLabel(context: Context): String
    fun isTutorialEnabled(): Boolean
    fun isSkipAllowed(): Boolean
    fun isLoginRequired(): Boolean
    fun isRemoteConfigEnabled(): Boolean
    fun isPermissionLabelEnabled(): Boolean
    fun isPlayerTabEnabled(): Boolean
    fun getParams(): Map<Environment2, String>
    fun createSplashFragment(context: Context, token: String?): SplashAnimationFactory

}
