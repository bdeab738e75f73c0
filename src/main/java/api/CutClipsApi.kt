/*
 * Declares a Retrofit interface in which each method describes one HTTP call on the current user's
 * cut clips and returns an RxJava 1 Observable that emits the parsed response body. Creating,
 * fetching, listing, updating and deleting clips all use the "users/me/cutclips" path, while cloud
 * clips post to a separate path. Later list pages are fetched from a full URL that the caller
 * supplies.
 */
package api

import com.syvonex.player.core.api.model.events.ClipEntity
import com.syvonex.player.core.api.model.events.ClipsEntity
import com.syvonex.player.core.api.model.events.CutClipData
import com.syvonex.player.core.api.model.events.HighlightData
import com.syvonex.player.core.api.model.events.HighlightFromClips
import com.syvonex.player.core.api.model.events.UpdateCutClipData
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

interface CutClipsApi {

    /**
     * Both create methods post to the same path and differ only in the body type that is
     * serialized, so the server can tell the two requests apart only by their payload.
     */
    @Headers("Content-Type: application/json")
    @POST("users/me/cutclips")
    fun createHighlightCutClip(@Body highlightData: HighlightData): Observable<ClipEntity>

    @Headers("Content-Type: application/json")
    @POST("users/me/cutclips")
    fun createCutClipFromHighlight(@Body highlightData: HighlightFromClips): Observable<ClipEntity>

    @GET("users/me/cutclips/{alleTorId}")
    @Headers("Content-Type: application/json")
    fun getCutClip(@Path("alleTorId") cutClipId: String): Observable<ClipEntity>

    /**
     * Each map entry becomes one query parameter, so an empty map requests the listing path with
     * no filters.
     */
    @GET("users/me/cutclips/")
    @Headers("Content-Type: application/json")
    fun getCutClips(@QueryMap options: Map<String, String>): Observable<ClipsEntity>

    @GET()
    @Headers("Content-Type: application/json")
    fun getCutClipsPage(@Url url: String): Observable<ClipsEntity>


    @PATCH("users/me/cutclips/{alleTorId}")
    @Headers("Content-Type: application/json")
    fun updateCutClip(@Path("alleTorId") cutClipId: String, @Body updateCutClipData: UpdateCutClipData): Observable<ClipEntity>

    /**
     * The Void response type ignores any body, so callers can only observe whether the call
     * succeeded or failed.
     */
    @DELETE("users/me/cutclips/{clipId}")
    @Headers("Content-Type: application/json")
    fun deleteCutClip(@Path("clipId") clipId: String): Observable<Void>

    @Headers("Content-Type: application/json")
    @POST("users/me/cloud/clips")
    fun createCloudClip(@Body cutClipData: CutClipData): Observable<ClipEntity>
}
