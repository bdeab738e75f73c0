/*
 * Retrofit RxJava calls, each emitting one parsed body: the ads of an ad unit and the info of an
 * application. AdManager passes the same id to both.
 */
package api;

import com.syvonex.player.core.api.model.ad.GetAdEntity;
import com.syvonex.player.core.api.model.application.AppInfoEntity;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import rx.Observable;

public interface AdService {

    @Headers("Content-Type: application/json")
    @GET("ads/{adUnitId}")
    Observable<GetAdEntity> getAd(@Path("adUnitId") String adUnitId);

    @Headers("Content-Type: application/json")
    @GET("applications/{applicationId}")
    Observable<AppInfoEntity> getAppInfo(@Path("applicationId") String applicationId);
}
