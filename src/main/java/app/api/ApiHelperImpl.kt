/*
 * Keeps the chosen API environment and its base URL in Preferences, plus the predefined type that
 * was active before a custom URL was set, and builds versioned URLs from them. Setters write the
 * type and the URL together, and readers parse the type with Environment2.fromKey. Every URL and
 * version lookup goes through resolveApiVersion, which first calls initDefaultEnvironment. So a
 * store still holding DEFAULT is switched to the build flavor's environment on first use. A CUSTOM
 * type borrows its API version from the stored previous type.
 */
package app.api

import android.util.Log
import api.SemanticVersion
import app.util.Preferences
import com.syvonex.player.core.SyvonexApplicationCore

/**
 * urls supplies the base URL for each predefined environment, and its production entry is the
 * fallback when no URL is stored.
 */
open class ApiHelperImpl(
    private val prefs: Preferences,
    private val urls: Map<Environment2, String>
) : ApiHelper {

    /**
     * With version 2.0.13 this is the stored URL followed by "api/v2/".
     */
    override fun getApiUrl(): String = getBaseUrl(true)

    /**
     * When nothing is stored, the fallback string "default" parses to DEFAULT, and unrecognised
     * strings also become DEFAULT through fromKey.
     */
    override fun getEnvironmentType(): Environment2 =
        Environment2.fromKey(
            prefs.getString(PREFERENCE_CURRENT_ENVIRONMENT_TYPE, Environment2.DEFAULT.toString())
        )


    override fun getCurrentUrl(): String =
        prefs.getString(PREFERENCE_CURRENT_URL, urls[Environment2.PRODUCTION])

    override fun setCustomUrl(url: String) {
        // The old type is read before it is overwritten below. It is saved only when it is
        // non-empty and not CUSTOM, so a second custom URL keeps the first predefined environment
        // for restorePreviousEnvironment.
        val prevEnvType = prefs.getString(PREFERENCE_CURRENT_ENVIRONMENT_TYPE, "")
        prefs.writeString(PREFERENCE_CURRENT_ENVIRONMENT_TYPE, Environment2.CUSTOM.toString())
        if (prevEnvType.isNotEmpty() && prevEnvType != Environment2.CUSTOM.toString()) {
            prefs.writeString(PREF_PREV_ENV_TYPE, prevEnvType)
        }
        prefs.writeString(PREFERENCE_CURRENT_URL, url)
    }

    override fun setEnvironment(environmentType: Environment2) {
        // Predefined types write both the type and the matching URL from urls. CUSTOM writes only
        // the type and keeps the current URL. DEFAULT reaches the else branch and writes nothing.
        when (environmentType) {
            Environment2.PRODUCTION -> {
                prefs.writeString(
                    PREFERENCE_CURRENT_ENVIRONMENT_TYPE,
                    Environment2.PRODUCTION.toString()
                )
                prefs.writeString(
                    PREFERENCE_CURRENT_URL,
                    urls[Environment2.PRODUCTION]
                )
            }
            Environment2.STAGING -> {
                prefs.writeString(
                    PREFERENCE_CURRENT_ENVIRONMENT_TYPE,
                    Environment2.STAGING.toString()
                )
                prefs.writeString(
                    PREFERENCE_CURRENT_URL,
                    urls[Environment2.STAGING]
                )
            }
            Environment2.DEVELOPMENT -> {
                prefs.writeString(
                    PREFERENCE_CURRENT_ENVIRONMENT_TYPE,
                    Environment2.DEVELOPMENT.toString()
                )
                prefs.writeString(
                    PREFERENCE_CURRENT_URL,
                    urls[Environment2.DEVELOPMENT]
                )
            }
            Environment2.CUSTOM -> {
                prefs.writeString(
                    PREFERENCE_CURRENT_ENVIRONMENT_TYPE,
                    Environment2.CUSTOM.toString()
                )
                Log.e(TAG, " Not supported ApiHelper EnvironmentType. environmentType = $environmentType")
            }

            else -> Log.e(
                TAG, " Not supported ApiHelper EnvironmentType. environmentType = $environmentType"
            )
        }
    }

    override fun getVersionFor(type: Environment2): SemanticVersion {
        // CUSTOM and DEFAULT have no version of their own and fall back to the production version.
        return when (type) {
            Environment2.PRODUCTION -> productionVersion
            Environment2.STAGING -> stagingVersion
            Environment2.DEVELOPMENT -> developmentVersion
            else -> {
                Log.e(TAG, "Undefined environment type; type = $type")
                productionVersion
            }
        }
    }

    override fun restorePreviousEnvironment() {
        // If the previous type is absent or unrecognised, fromKey gives DEFAULT, which
        // setEnvironment only logs, so the current environment stays as it is.
        val prevType = prefs.getString(PREF_PREV_ENV_TYPE)
        setEnvironment(Environment2.fromKey(prevType))
    }

    override fun resolveEnvironmentType(onlyPreDefined: Boolean): Environment2? {
        var type = Environment2.fromKey(
            prefs.getString(PREFERENCE_CURRENT_ENVIRONMENT_TYPE, Environment2.DEFAULT.toString())
        )

        // When onlyPreDefined is false, the stored type comes back as is, CUSTOM or DEFAULT
        // included. When it is true, a CUSTOM type is replaced by the saved previous type and
        // returned without writing anything.
        if (onlyPreDefined) {
            // A custom URL keeps the predefined environment it replaced
            if (type == Environment2.CUSTOM) {
                type = Environment2.fromKey(prefs.getString(PREF_PREV_ENV_TYPE))
            }
            // If that still resolves to DEFAULT, DEFAULT is written over the stored type.
            // initDefaultEnvironment then picks the flavor's environment, which also overwrites
            // the current URL, and the re-read type is returned.
            if (type == Environment2.DEFAULT) {
                prefs.writeString(PREFERENCE_CURRENT_ENVIRONMENT_TYPE, Environment2.DEFAULT.toString())
            } else {
                return type
            }
            initDefaultEnvironment()
        }

        return Environment2.fromKey(
            prefs.getString(PREFERENCE_CURRENT_ENVIRONMENT_TYPE, Environment2.DEFAULT.toString())
        )
    }

    override fun getApiVersionString(): String? = resolveApiVersion().toString()


    /**
     * The stored URL is concatenated with no separator added. With major version 2 and minor 0,
     * true appends "api/v2/" and false appends "v2/".
     */
    override fun getBaseUrl(attachApiVersion: Boolean): String {
        val url = prefs.getString(PREFERENCE_CURRENT_URL, urls[Environment2.PRODUCTION])

        return url + if (attachApiVersion) "api/v" + getVersionString() + "/" else "v" + getVersionString() + "/"
    }

    /**
     * This acts only while the stored type is DEFAULT, so an explicit choice is left alone; an
     * unrecognised flavor string maps to PRODUCTION.
     */
    override fun initDefaultEnvironment() {
        if (Environment2.DEFAULT == getEnvironmentType()) {

            when (SyvonexApplicationCore.getInstance().flavor) {
                "PROD" ->  setEnvironment(Environment2.PRODUCTION)
                "STAGE" -> setEnvironment(Environment2.STAGING)
                "DEV" -> setEnvironment(Environment2.DEVELOPMENT)
                else -> setEnvironment(Environment2.PRODUCTION)
            }
        }
    }

    /**
     * Only the major version and a non-zero minor version form the string, and the patch number is
     * dropped: 2.0.13 gives "2", and 2.1.4 would give "2.1".
     */
    protected fun getVersionString(): String {
        val apiVersion = resolveApiVersion()
        var version = apiVersion.major.toString()
        if (apiVersion.minor != 0) {
            version += "." + apiVersion.minor.toString()
        }
        return version
    }

    /**
     * Exposes the environment-to-URL map to subclasses.
     */
    protected fun getUrls() = urls

    /**
     * Open so a subclass can supply another version. The initDefaultEnvironment call means that
     * reading a URL or version string can write preferences.
     */
    open fun resolveApiVersion(): SemanticVersion {
        initDefaultEnvironment()
        var environmentType = getEnvironmentType()
        if (environmentType == Environment2.CUSTOM) {
            environmentType = Environment2.fromKey(prefs.getString(PREF_PREV_ENV_TYPE))
        }
        return getVersionFor(environmentType)
    }

    companion object {
        private const val TAG = "ApiHelperImpl"
        /**
         * The value stored here is an Environment2 prefsKey, which is also what its toString
         * returns.
         */
        private const val PREFERENCE_CURRENT_ENVIRONMENT_TYPE = "preference_current_environment_type"
        private const val PREFERENCE_CURRENT_URL = "preference_current_url"
        /**
         * Holds the predefined type that was active before setCustomUrl switched to CUSTOM.
         */
        private const val PREF_PREV_ENV_TYPE = "pref_prev_env_type"
        private const val V2_API_PREFIX = "/api/v2/"
        private const val V1_API_PREFIX = "/api/v1/"
        private const val API_PREFIX = "/api/"

        /**
         * All three environments share 2.0.13, so getVersionString yields "2" for each of them.
         */
        private val productionVersion = SemanticVersion(2, 0, 13)
        private val developmentVersion = SemanticVersion(2, 0, 13)
        private val stagingVersion = SemanticVersion(2, 0, 13)

        /**
         * Turns a pagination link into a path relative to the API root: "/api/v2/events?page=2"
         * becomes "events?page=2", "/api/teams" becomes "teams", and any other string is returned
         * unchanged.
         */
        fun pathFromLink(paginationUrl: String): String {

            // The versioned prefixes are tested before "/api/" because that prefix also matches
            // them and would leave "v2/..." behind.
            return when {
                paginationUrl.startsWith(V2_API_PREFIX) -> paginationUrl.substring(V2_API_PREFIX.length)
                paginationUrl.startsWith(V1_API_PREFIX) -> paginationUrl.substring(V2_API_PREFIX.length)
                paginationUrl.startsWith(API_PREFIX) -> paginationUrl.substring(API_PREFIX.length)
                else -> paginationUrl
            }
        }

    }
}
