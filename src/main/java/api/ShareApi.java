/*
 * Retrofit interface for creating and reading shared links to player highlights and clips, and for
 * creating shares, looking them up and adding users to them. Every method returns an RxJava
 * Observable, so the service must come from a Retrofit built with the RxJava call adapter, as
 * ServiceFactory.getRxService and its variants build it. Each request is sent only when the
 * Observable is subscribed.
 */
package api;

import com.syvonex.player.core.api.model.share.GenerateShareIdEntity;
import com.syvonex.player.core.api.model.share.GetPlayerSharedPHEntity;
import com.syvonex.player.core.api.model.share.GetShareIdEntity;
import com.syvonex.player.core.api.model.share.GetSharedClipEntity;
import com.syvonex.player.core.api.model.share.ShareData;
import com.syvonex.player.core.api.model.share.ShareLinkEntity;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

public interface ShareApi {

    @Headers("Content-Type: application/json")
    @POST("player-highlights/{playerHighlightId}/shared-link")
    Observable<ShareLinkEntity> createPlayerHighlightLink(@Path("playerHighlightId") String playerHighlightId);

    @Headers("Content-Type: application/json")
    @POST("clips/{clipId}/shared-link")
    Observable<ShareLinkEntity> createSharedClipLink(@Path("clipId") String clipRecordId);

    /**
     * The token is placed into the path, and the trailing slash stays part of the requested path.
     */
    @Headers("Content-Type: application/json")
    @GET("player-highlights/shared-link/{playerHighlightToken}/")
    Observable<GetPlayerSharedPHEntity> getSharedPlayerHighlight(@Path("playerHighlightToken") String token);

    @Headers("Content-Type: application/json")
    @GET("clips/shared-link/{clipToken}/")
    Observable<GetSharedClipEntity> getSharedClip(@Path("clipToken") String token);

    @Headers("Content-Type: application/json")
    @POST("shares")
    Observable<GenerateShareIdEntity> createShare(@Body ShareData shareData);

    @Headers("Content-Type: application/json")
    @GET("shares/")
    Observable<GetShareIdEntity> getShares(
            @Query("targetId") String targetId,
            @Query("target") String target);

    /**
     * Wrapping the body in Response lets the caller read the HTTP status and the raw body without
     * Gson converting it.
     */
    @Headers("Content-Type: application/json")
    @POST("shares/{shareId}/users/")
    Observable<Response<ResponseBody>> addShareUsers(@Path("shareId") String shareId);
}
