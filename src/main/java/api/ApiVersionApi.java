/*
 * Declares a single Retrofit endpoint that fetches support information for the API version placed
 * into the versions/ path.
 */
package api;

import com.syvonex.player.core.api.model.support.ApiSupportEntity;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import rx.Observable;

public interface ApiVersionApi {

    @Headers("Content-Type: application/json")
    @GET("versions/{apiVersion}")
    Observable<ApiSupportEntity> getApiSupport(@Path("apiVersion") String apiVersion);

}
