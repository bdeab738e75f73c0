package config.backend

/**
 * [BackendEnvironment] the backend environment the app works against
 */
enum class BackendEnvironment(private val value: String) {
    PRODUCTION("production"),
    DEVELOPMENT("development"),
    STAGING("stage");

    /**
     * Returns the environment string, which for STAGING is "stage" rather than the constant name.
     */
    override fun toString(): String {
        return this.value
    }

    companion object
}
