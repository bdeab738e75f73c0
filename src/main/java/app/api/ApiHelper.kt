/*
 * Interface for choosing the API environment, predefined or custom base URL, and for deriving
 * versioned API URLs; ApiHelperImpl keeps the chosen state in preferences.
 */
package app.api

import api.SemanticVersion

interface ApiHelper {

    fun getApiUrl(): String?

    fun getEnvironmentType(): Environment2

    fun getCurrentUrl(): String?

    fun setCustomUrl(url: String)

    fun setEnvironment(environmentType: Environment2)

    fun getVersionFor(type: Environment2): SemanticVersion

    fun restorePreviousEnvironment()

    fun resolveEnvironmentType(onlyPreDefined: Boolean): Environment2?

    fun getApiVersionString(): String?

    fun getBaseUrl(attachApiVersion: Boolean): String?

    fun initDefaultEnvironment()
}
