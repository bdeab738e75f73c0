/*
 * Receives the callback that a configuration-changed notification sends.
 */
package core.common

interface ConfigurationObserver {
    fun onConfigurationChanged()
}
