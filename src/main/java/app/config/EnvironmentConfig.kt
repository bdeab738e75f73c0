/*
 * Supplies app-wide settings: fixed privacy-policy and terms page addresses, a table of API base
 * URLs by environment, a default stream type, and factories for the splash animation and the main
 * navigation adapter. The environment table is filled once when an instance is built and handed
 * out as is by getParams, while subclasses may override the play mode and the main-screen factory.
 */
package app.config

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.api.Environment2
import app.setup.AppConfig
import app.util.ExceptionLogger
import com.syvonex.player.sdk.StreamType
import com.syvonex.player.ui.main.NavigationAdapter
import com.syvonex.player.ui.splash.SplashAnimationFactory

abstract class EnvironmentConfig : AppConfig {

    /**
     * Filled only in init with one base URL for each of the three environments; getParams returns
     * this same instance, typed read-only.
     */
    private val urlsByEnvironment: MutableMap<Environment2, String>
    override val key: String
        get() = "https://portal.example/privacy-policy.html"

    /**
     * The terms-of-service page next to the privacy policy above.
     */
    override fun getTermsUrl(): String = "https://portal.example/terms-of-service.html"

    init {
        urlsByEnvironment = HashMap()
        urlsByEnvironment.put(Environment2.PRODUCTION, "https://api.prod.example/")
        urlsByEnvironment.put(Environment2.STAGING, "https://api.stage.example/")
        urlsByEnvironment.put(Environment2.DEVELOPMENT, "https://api.dev.example/")
    }

    override fun createSplashFragment(context: Context, token: String?): SplashAnimationFactory {
        return SplashAnimationFactory(context, token)
    }

    override fun getParams(): Map<Environment2, String> {
        return urlsByEnvironment
    }

    /**
     * Subclasses may override this to change the stream type used by default.
     */
    open fun getDefaultPlayMode(): StreamType {
        return StreamType.HIGHLIGHT
    }

    open fun createMainScreen(fragmentManager: FragmentManager,
                              exceptionLogger: ExceptionLogger): NavigationAdapter {
        return NavigationAdapter(fragmentManager, exceptionLogger)
    }

    companion object
}
