/*
 * First calls ServiceFactory.rebuildGenerator, then notifies every live registered observer.
 */
package core.common

import app.network.ServiceFactory

object AppConfigurationNotifier : ConfigurationObservable() {

    fun notifyConfigurationChanged() {
        ServiceFactory.rebuildGenerator()

        notifyObservers()
    }

}
