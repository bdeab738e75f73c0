package api;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.util.AppUtils;
import app.api.ApiHelper;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import com.google.gson.Gson;
import di.CommonFactory;

/**
 * Builds Retrofit services whose OkHttp clients share one connection pool and one logging
 * interceptor, and caches each service by its full configuration. Nothing removes cache entries,
 * so every distinct token, Gson or base URL adds one for the factory's lifetime.
 */
public class ServiceFactory {
    /**
     * Values are the proxies from Retrofit.create, cast back to the requested interface type on
     * lookup.
     */
    private final Map<CacheKey, Object> cache = new HashMap();

    /**
     * Every client built here shares this one instance, so the level set in the constructor
     * applies to all of them.
     */
    private HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();

    private ConnectionPool connectionPool;

    /**
     * Constructs a ServiceFactory instance with debug mode enabled or disabled.
     *
     * @param debug a boolean indicating whether request and response bodies are logged.
     */
    public ServiceFactory(boolean debug) {
        // At BODY level the log includes request and response bodies and the Authorization header
        // added by the service interceptors.
        loggingInterceptor.setLevel(debug ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // Keeps up to 20 idle connections, each for at most 60 seconds, reused by every service
        // this factory creates.
        connectionPool = new ConnectionPool(20, 60, TimeUnit.SECONDS);
    }

    /**
     * Creates a new {@link Retrofit.Builder} instance configured with the specified API helper,
     * Gson instance, and secure flag. The base URL for the Retrofit builder is determined
     * by the provided API helper based on the secure flag. A Gson converter factory is added
     * to the builder based on the provided Gson instance, or a default Gson instance is used
     * if none is provided.
     *
     * @param apiHelper the {@link ApiHelper} containing base URLs and API version information.
     * @param gson the {@link Gson} instance for JSON serialization and deserialization,
     *             or {@code null} to use the default.
     * @param secure a boolean indicating whether to use the secure base URL.
     * @return a configured {@link Retrofit.Builder} instance.
     */
    private Retrofit.Builder createBuilder(final ApiHelper apiHelper, Gson gson, final boolean secure) {
        // Retrofit requires the base URL to end in "/", because relative endpoint paths such as
        // "teams" are resolved against it.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(apiHelper.getBaseUrl(secure));
        if (gson != null) {
            retrofitBuilder
                    .addConverterFactory(GsonConverterFactory.create(gson));
        } else {
            retrofitBuilder
                    .addConverterFactory(GsonConverterFactory.create());
        }
        return retrofitBuilder;
    }

    /**
     * Creates a new {@link Retrofit.Builder} instance configured with the specified API helper,
     * Gson instance, and secure flag. The base URL for the Retrofit builder is determined
     * by the provided API helper based on the secure flag. An RxJava call adapter factory is
     * added to the builder, and a Gson converter factory is added based on the provided Gson
     * instance, or a default Gson instance is used if none is provided.
     *
     * @param apiHelper the {@link ApiHelper} containing base URLs and API version information.
     * @param gson the {@link Gson} instance for JSON serialization and deserialization,
     *             or {@code null} to use the default.
     * @param secure a boolean indicating whether to use the secure base URL.
     * @return a configured {@link Retrofit.Builder} instance.
     */
    private Retrofit.Builder createRxBuilder(final ApiHelper apiHelper, Gson gson, final boolean secure) {
        // The RxJava adapter lets interface methods return Observable. Without it only methods
        // returning Call can be used.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(apiHelper.getBaseUrl(secure))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        if (gson != null) {
            retrofitBuilder
                    .addConverterFactory(GsonConverterFactory.create(gson));
        } else {
            retrofitBuilder
                    .addConverterFactory(GsonConverterFactory.create());
        }
        return retrofitBuilder;
    }

    /**
     * Creates a Retrofit RxJava service with default settings.
     *
     * @param apiHelper the {@link ApiHelper} containing base URLs and API version information.
     * @param serviceInterface the interface class for the service.
     * @param authToken the authorization token.
     * @param <S> the service type.
     * @return an instance of the service interface.
     */
    public <S> S getRxService(final ApiHelper apiHelper, Class<S> serviceInterface, final String authToken) {
        // Uses the secure base URL and the default Gson.
        return getRxServiceWithConverter(apiHelper, serviceInterface, authToken, null);
    }

    /**
     * Creates a Retrofit RxJava service with a custom Gson converter.
     *
     * @param apiHelper the {@link ApiHelper} containing base URLs and API version information.
     * @param serviceInterface the interface class for the service.
     * @param authToken the authorization token.
     * @param gson the {@link Gson} instance for JSON serialization and deserialization.
     * @param <S> the service type.
     * @return an instance of the service interface.
     */
    public <S> S getRxServiceWithConverter(final ApiHelper apiHelper, Class<S> serviceInterface, final String authToken, Gson gson) {
        // Always selects the secure base URL.
        return getRxServiceWithToken(apiHelper, serviceInterface, authToken, gson, true);
    }

    /**
     * Creates a Retrofit RxJava service with an authorization token, a Gson converter and the
     * base URL chosen by the secure flag. Services are cached per configuration.
     *
     * @param apiHelper the {@link ApiHelper} containing base URLs and API version information.
     * @param serviceInterface the interface class for the service.
     * @param authToken the authorization token.
     * @param gson the {@link Gson} instance for JSON serialization and deserialization.
     * @param secure whether to use the secure base URL.
     * @param <S> the service type.
     * @return an instance of the service interface.
     */
    public <S> S getRxServiceWithToken(final ApiHelper apiHelper, Class<S> serviceInterface, final String authToken, Gson gson, boolean secure) {
        // rxAdapter is true here, which keeps Rx services apart from plain ones for the same
        // interface. The base URL is part of the key, so a changed URL builds a new service.
        // apiVersion, serviceInterface and the base URL must be non-null, or the key's equals and
        // hashCode throw.
        CacheKey key = new CacheKey(apiHelper.getApiVersionString(), gson, serviceInterface, secure, authToken, true, apiHelper.getBaseUrl(secure));
        // The cast holds because serviceInterface is part of the key, so a hit was created for the
        // same type.
        S service = (S) cache.get(key);
        if (service != null) {
            return service;
        }

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        okHttpClientBuilder
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // authToken is captured when the service is created, so a cached service
                        // keeps sending that token. The API-version header is read from apiHelper
                        // on every request.
                        Request original = chain.request();

                        // header() replaces any value with the same name, including one set by an
                        // interface annotation. The method and body are copied unchanged.
                        Request.Builder requestBuilder = original.newBuilder()
                                .header("User-Agent", AppUtils.getUserAgentString())
                                .header("Accept-Language", AppUtils.getAcceptLanguage())
                                .header("X-Syvonex-API-Version", apiHelper.getApiVersionString())
                                .header("X-Syvonex-App-Name", AppUtils.getCoreVersion())
                                .method(original.method(), original.body());

                        // With a null token no Authorization header is sent. A null token is also
                        // a cache key of its own.
                        if (authToken != null) {
                            requestBuilder.header("Authorization", authToken);
                        }
                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                });
        // Added after the header interceptor, so the log shows the request with the added headers.
        okHttpClientBuilder.addInterceptor(loggingInterceptor).connectionPool(connectionPool);

        OkHttpClient client = okHttpClientBuilder.build();

        Retrofit retrofit = createRxBuilder(apiHelper, gson, secure).client(client).build();
        service = retrofit.create(serviceInterface);
        cache.put(key, service);
        return service;
    }

    /**
     * Creates a Retrofit RxJava service using a session token from a {@link CommonFactory}.
     *
     * @param commonFactory the {@link CommonFactory} containing the {@link ApiHelper} and session information.
     * @param serviceInterface the interface class for the service.
     * @param <S> the service type.
     * @return an instance of the service interface.
     */
    public <S> S getSessionRxService(CommonFactory commonFactory, Class<S> serviceInterface) {
        // getTokenStore() must be non-null. Its access token becomes part of the cache key, so each new
        // session token creates a new service on the secure base URL.
        return getRxService(commonFactory.getApiHelper(), serviceInterface, commonFactory.getTokenStore().getAccessToken());
    }

    /**
     * Creates a Retrofit service with default settings.
     *
     * @param apiHelper the {@link ApiHelper} containing base URLs and API version information.
     * @param serviceInterface the interface class for the service.
     * @param authToken the authorization token.
     * @param <S> the service type.
     * @return an instance of the service interface.
     */
    public <S> S getService(final ApiHelper apiHelper, Class<S> serviceInterface, final String authToken) {
        // Uses the secure base URL and the default Gson.
        return getServiceWithConverter(apiHelper, serviceInterface, authToken, null);
    }

    /**
     * Creates a Retrofit service with a custom Gson converter.
     *
     * @param apiHelper the {@link ApiHelper} containing base URLs and API version information.
     * @param serviceInterface the interface class for the service.
     * @param authToken the authorization token.
     * @param gson the {@link Gson} instance for JSON serialization and deserialization.
     * @param <S> the service type.
     * @return an instance of the service interface.
     */
    public <S> S getServiceWithConverter(final ApiHelper apiHelper, Class<S> serviceInterface, final String authToken, Gson gson) {
        // Always selects the secure base URL.
        return getServiceWithToken(apiHelper, serviceInterface, authToken, gson, true);
    }

    /**
     * Creates a Retrofit service with an authorization token, a Gson converter and the
     * base URL chosen by the secure flag. Services are cached per configuration.
     *
     * @param apiHelper the {@link ApiHelper} containing base URLs and API version information.
     * @param serviceInterface the interface class for the service.
     * @param authToken the authorization token.
     * @param gson the {@link Gson} instance for JSON serialization and deserialization.
     * @param secure whether to use the secure base URL.
     * @param <S> the service type.
     * @return an instance of the service interface.
     */
    public <S> S getServiceWithToken(final ApiHelper apiHelper, Class<S> serviceInterface, final String authToken, Gson gson, boolean secure) {
        // rxAdapter is false, and no Rx adapter is registered on this path. Only interface methods
        // returning Call can be used on the resulting service.
        CacheKey key = new CacheKey(apiHelper.getApiVersionString(), gson, serviceInterface, secure, authToken, false, apiHelper.getBaseUrl(secure));
        S service = (S) cache.get(key);
        if (service != null) {
            return service;
        }

        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        okHttpClientBuilder
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        Request.Builder requestBuilder = original.newBuilder()
                                .header("User-Agent", AppUtils.getUserAgentString())
                                .header("Accept-Language", AppUtils.getAcceptLanguage())
                                .header("X-Syvonex-API-Version", apiHelper.getApiVersionString())
                                .header("X-Syvonex-App-Name", AppUtils.getCoreVersion())
                                .method(original.method(), original.body());

                        if (authToken != null) {
                            requestBuilder.header("Authorization", authToken);
                        }
                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                })
                .connectionPool(connectionPool);
        // The logging interceptor runs after the header interceptor here too, as in the Rx path.
        okHttpClientBuilder.addInterceptor(loggingInterceptor);

        OkHttpClient client = okHttpClientBuilder.build();

        Retrofit retrofit = createBuilder(apiHelper, gson, secure).client(client).build();
        service = retrofit.create(serviceInterface);
        cache.put(key, service);
        return service;
    }

    /**
     * Builds a Retrofit instance with a custom Gson converter.
     *
     * @param apiHelper the {@link ApiHelper} containing base URLs and API version information.
     * @param gson the {@link Gson} instance for JSON serialization and deserialization.
     * @return a Retrofit instance configured with the specified Gson converter.
     */
    public Retrofit buildRetrofit(ApiHelper apiHelper, Gson gson) {
        // Uses the non-secure base URL and sets no client. Retrofit's default client is used, so
        // requests carry none of the added headers or token, and bypass the shared pool and the
        // logging. There is no Rx adapter, and the result is not cached.
        return createBuilder(apiHelper, gson, false).build();
    }

    /**
     * Identity of a cached service. Every field takes part in equals and hashCode. gson and
     * authToken may be null; the other reference fields may not.
     */
    public static class CacheKey {
        public final String apiVersion;
        public final Gson gson;
        public final Class serviceClass;
        public final boolean secure;
        public final String authToken;
        public final boolean rxAdapter;
        public final String baseUrl;

        public CacheKey(String apiVersion, Gson gson, Class serviceClass, boolean secure, String authToken, boolean rxAdapter, String baseUrl) {
            this.apiVersion = apiVersion;
            this.gson = gson;
            this.serviceClass = serviceClass;
            this.secure = secure;
            this.authToken = authToken;
            this.rxAdapter = rxAdapter;
            this.baseUrl = baseUrl;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheKey cacheKey = (CacheKey) o;

            if (secure != cacheKey.secure) return false;
            if (rxAdapter != cacheKey.rxAdapter) return false;
            if (!apiVersion.equals(cacheKey.apiVersion)) return false;
            // The Gson is compared with equals, so reusing the same Gson instance across calls is
            // what lets a cached service be found again.
            if (gson != null ? !gson.equals(cacheKey.gson) : cacheKey.gson != null) return false;
            if (!serviceClass.equals(cacheKey.serviceClass)) return false;
            if (authToken != null ? !authToken.equals(cacheKey.authToken) : cacheKey.authToken != null)
                return false;
            return baseUrl.equals(cacheKey.baseUrl);
        }

        @Override
        public int hashCode() {
            // Combines the same fields that equals compares using the 31 multiplier, so equal keys
            // always produce equal hashes.
            int result = apiVersion.hashCode();
            result = 31 * result + (gson != null ? gson.hashCode() : 0);
            result = 31 * result + serviceClass.hashCode();
            result = 31 * result + (secure ? 1 : 0);
            result = 31 * result + (authToken != null ? authToken.hashCode() : 0);
            result = 31 * result + (rxAdapter ? 1 : 0);
            result = 31 * result + baseUrl.hashCode();
            return result;
        }
    }
}
