package config.backend

/**
 * Controls the backend environment setting. It allows to set or get a backend environment.
 */
interface BackendSettings {

    /**
     * Setting this through BackendSettingsManager also broadcasts a configuration change.
     */
    var environment: BackendEnvironment
}
