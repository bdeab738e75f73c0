package api

import com.syvonex.player.core.api.model.events.ClipEntity
import com.syvonex.player.core.api.model.events.ClipsEntity
import com.syvonex.player.core.api.model.events.AlleTorData
import com.syvonex.player.core.api.model.events.HighlightData
import com.syvonex.player.core.api.model.events.HighlightFromClips
import com.syvonex.player.core.api.model.events.UpdateAlleTorData
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url
import rx.Observable

/**
 * Retrofit endpoints for the user's cut clips. Each call returns an RxJava Observable, and the
 * request is sent only when it is subscribed.
 */
interface CutClipsApi {

    @Headers("Content-Type: application/json")
    @POST("users/me/cutclips")
    fun createHighlightAlleTor(@Body highlightData: HighlightData): Observable<ClipEntity>

    /**
     * This call posts to the same path as createHighlightAlleTor; only the body type differs.
     */
    @Headers("Content-Type: application/json")
    @POST("users/me/cutclips")
    fun createAlleTorFromHighlight(@Body highlightData: HighlightFromClips): Observable<ClipEntity>

    @GET("users/me/cutclips/{alleTorId}")
    @Headers("Content-Type: application/json")
    fun getAlleTor(@Path("alleTorId") alleTorId: String): Observable<ClipEntity>

    @GET("users/me/cutclips/")
    @Headers("Content-Type: application/json")
    fun getCutClips(@QueryMap options: Map<String, String>): Observable<ClipsEntity>

    @GET()
    @Headers("Content-Type: application/json")
    fun getCutClipsPage(@Url url: String): Observable<ClipsEntity>


    @PATCH("users/me/cutclips/{alleTorId}")
    @Headers("Content-Type: application/json")
    fun updateAlleTor(@Path("alleTorId") alleTorId: String, @Body updateAlleTorData: UpdateAlleTorData): Observable<ClipEntity>

    @DELETE("users/me/cutclips/{clipId}")
    @Headers("Content-Type: application/json")
    fun deleteAlleTor(@Path("clipId") clipId: String): Observable<Void>

    /**
     * Cloud clips use their own path but return the same ClipEntity as cut clips.
     */
    @Headers("Content-Type: application/json")
    @POST("users/me/cloud/clips")
    fun createCloudClip(@Body alleTorData: AlleTorData): Observable<ClipEntity>
}
