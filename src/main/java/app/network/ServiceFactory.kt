/*
 * Builds API services for the current backend environment by pairing this instance's URLs and auth
 * provider with a ServiceGenerator held in the companion object. The first instance creates the
 * default header map, which carries the app package name, and the generator. Later instances reuse
 * both, so all their services share one cache.
 */
package app.network

import android.content.Context
import app.auth.AuthProvider
import app.auth.AuthSession
import config.backend.BackendSettings
import config.backend.BackendSettingsManager

class ServiceFactory @JvmOverloads constructor(
    context: Context,
    private val environment: BackendSettings = BackendSettingsManager.getInstance(),
    private val authToken: AuthProvider = AuthSession.getInstance()
) : ServiceCreator {
    private val urls: ApiUrls
    /**
     * Defaults come from ServiceCreator: no extra headers, a null-writing Gson and headers
     * switched on.
     */
    override fun <S> createService(
        serviceClass: Class<S>,
        headers: Map<String, String>?,
        allowNulls: Boolean,
        withHeaders: Boolean
    ): S {
        return serviceGenerator.createService(
            urls, serviceClass, authToken, withHeaders, headers, GsonHolder.getGson(allowNulls)
        )
    }

    companion object {
        private var initialized = false
        private var defaultHeaders: MutableMap<String, String>? = null
        private lateinit var serviceGenerator: ServiceGenerator

        private fun initialize(context: Context) {
            if (defaultHeaders == null) {
                val packageId = context.applicationInfo.packageName
                defaultHeaders = mutableMapOf("X-Appid" to packageId)
                serviceGenerator = ServiceGenerator(defaultHeaders!!, initialized)
            }
        }

        /**
         * Replaces the shared generator, which drops its service cache and connection pool; does
         * nothing before any instance has been built.
         */
        fun rebuildGenerator() {
            if (defaultHeaders != null) {
                serviceGenerator = ServiceGenerator(defaultHeaders!!, initialized)
            }
        }
    }

    /**
     * urls must be set before any service is created; only the first initialize call builds the
     * header map and the generator, because it checks defaultHeaders.
     */
    init {
        urls = EnvironmentUrls(context, environment)
        initialize(context)
    }
}
