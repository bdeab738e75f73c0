package app.dortatia

import di.CommonFactory
import com.syvonex.player.SyvonexApplication

/**
 * Looks up the commonFactory from the application instance on every call instead of keeping it.
 */
object PlayerDependenciesProvider : ()-> CommonFactory {
    override fun invoke(): CommonFactory {
        return SyvonexApplication.getInstance().getCommonFactory()
    }
}
