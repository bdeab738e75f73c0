package config.backend

import core.common.AppConfigurationNotifier

/**
 * A singleton class that holds the selected backend environment
 */
class BackendSettingsManager private constructor() : BackendSettings {

    override var environment: BackendEnvironment
        get() = Companion.environment
        set(value) {
            // Stored before notifying, so listeners reading environment see the new value.
            Companion.environment = value
            AppConfigurationNotifier.notifyConfigurationChanged()
        }

    companion object {

        /**
         * Shared by all instances, held only in memory, and STAGING until something sets it.
         */
        private var environment = BackendEnvironment.STAGING

        /**
         * Return the shared instance.
         * @return The manager.
         */
        @JvmStatic
        fun getInstance(): BackendSettings = sharedInstance

        /**
         * The lazily created shared instance.
         */
        private val sharedInstance: BackendSettings by lazy { BackendSettingsManager() }
    }
}
