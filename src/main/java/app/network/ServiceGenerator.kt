/*
 * Creates Retrofit services whose OkHttp client adds the app's headers to each request, and caches
 * them by converter, service type, auth token, base URL and header switch. createService first
 * checks the cache. Otherwise it builds a client with a header interceptor followed by the logging
 * interceptor, all on one connection pool, and then a Retrofit instance with the chosen Gson
 * converter. Headers are read when each request is sent, while the token in the cache key is the
 * one present at creation.
 */
package app.network

import app.auth.AuthProvider
import com.google.gson.Gson
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Generates Retrofit service instances
 */
class ServiceGenerator(
    private val securityHeaders: Map<String, String>,
    isDebug: Boolean
) {
    /**
     * Keyed by ServiceCacheKey; the values are Retrofit proxies, cast back to the requested type
     * on a hit.
     */
    private val serviceCache: MutableMap<ServiceCacheKey, Any>
    private val loggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor()
    /**
     * One pool serves every client this generator builds, keeping up to 20 idle connections for 60
     * seconds each.
     */
    private val connectionPool: ConnectionPool = ConnectionPool(MAX_IDLE_CONNECTIONS, KEEP_ALIVE_DURATION, TimeUnit.SECONDS)

    /**
     * Key of the service cache.
     */
    internal class ServiceCacheKey(
        private val gson: Gson?,
        private val serviceClass: Class<*>,
        private val token: String?,
        private val observable: Boolean,
        private val url: String,
        private val withHeaders: Boolean
    ) {

        // Every field takes part; a null gson or a null token matches only another null.
        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o == null || javaClass != o.javaClass) return false
            val that = o as ServiceCacheKey
            if (observable != that.observable) return false
            if (withHeaders != that.withHeaders) return false
            if (if (gson != null) gson != that.gson else that.gson != null) return false
            if (serviceClass != that.serviceClass) return false
            if (if (token != null) token != that.token else that.token != null) return false
            return url == that.url
        }

        // Uses the same fields as equals, with null and false contributing 0, so equal keys hash
        // alike.
        override fun hashCode(): Int {
            var result = gson?.hashCode() ?: 0
            result = 31 * result + serviceClass.hashCode()
            result = 31 * result + (if (token != null) token.hashCode() else 0)
            result = 31 * result + if (observable) 1 else 0
            result = 31 * result + if (withHeaders) 1 else 0
            result = 31 * result + url.hashCode()
            return result
        }
    }

    /**
     * Headers are appended in this order: default headers, per-call headers, project id,
     * Accept-Language, then Signature and Authorization only when the provider has them. addHeader
     * appends rather than replaces, so a name given twice is sent twice.
     */
    private fun addHeaders(
        authInfoProvider: AuthProvider, headersMap: Map<String, String>?, requestBuilder: Request.Builder,
        helper: ApiUrls
    ) {
        for ((key, value) in securityHeaders) {
            requestBuilder.addHeader(key, value)
        }
        if (headersMap != null) {
            for ((key, value) in headersMap) {
                requestBuilder.addHeader(key, value)
            }
        }
        requestBuilder.addHeader("X-projectid", helper.projectId)
        requestBuilder.addHeader("Accept-Language", LocaleHeaderProvider.buildAcceptLanguage())
        val signature = authInfoProvider.signature
        if (null != signature) {
            requestBuilder.addHeader("Signature", signature)
        }
        val token = authInfoProvider.token
        if (null != token) {
            requestBuilder.addHeader("Authorization", token)
        }
    }

    /**
     * A null gson falls back to a converter with a default Gson, which lacks GsonHolder's date
     * format.
     */
    private fun newRetrofitBuilder(helper: ApiUrls, gson: Gson?): Retrofit.Builder {
        // Retrofit rejects a base URL whose path does not end in a slash.
        val builder = Retrofit.Builder().baseUrl(helper.apiUrl)
        if (gson != null) {
            builder.addConverterFactory(GsonConverterFactory.create(gson))
        } else {
            builder.addConverterFactory(GsonConverterFactory.create())
        }
        return builder
    }

    fun <S> createService(
        helper: ApiUrls,
        serviceClass: Class<S>,
        authInfoProvider: AuthProvider, withHeaders: Boolean,
        headersMap: Map<String, String>?,
        gson: Gson?
    ): S {
        // observable is always false here; a changed token produces a different key, so a new
        // service is built.
        val key = ServiceCacheKey(gson, serviceClass, authInfoProvider.token, false, helper.apiUrl, withHeaders)
        // Services that add per-call headers are built fresh and not cached.
        val cacheable = !withHeaders || headersMap.isNullOrEmpty()
        // For example, withHeaders true with {"A":"b"} skips the cache, while withHeaders false
        // with the same map is cached because that map is never sent.
        var service = if (cacheable) serviceCache[key] else null
        if (service != null) {
            return service as S
        }
        val httpClient = OkHttpClient.Builder()
        // Copies the request with its method and body, adding headers only when withHeaders is
        // set.
        httpClient.addInterceptor { chain ->
            val original = chain.request()
            val builder = original.newBuilder()
                .method(original.method(), original.body())
            if (withHeaders) {
                addHeaders(authInfoProvider, headersMap, builder, helper)
            }
            val request = builder.build()
            chain.proceed(request)
        }.connectionPool(connectionPool)
        // Added after the header interceptor, so at BODY level the log includes the added headers.
        httpClient.addInterceptor(loggingInterceptor)
        val client = httpClient.build()
        val retrofitBuilder = newRetrofitBuilder(helper, gson)
        service = retrofitBuilder.client(client)
            .build()
            .create(serviceClass)!!
        if (cacheable) {
            serviceCache[key] = service
        }
        return service
    }

    companion object {
        private const val KEEP_ALIVE_DURATION: Long = 60
        private const val MAX_IDLE_CONNECTIONS = 20
    }

    /**
     * isDebug only selects the log level: full bodies when true, nothing when false.
     */
    init {
        serviceCache = HashMap()
        loggingInterceptor.setLevel(if (isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
    }
}
