/*
 * Retrofit interface for listing, creating, updating and deleting the tags of an event. All calls
 * are RxJava Observables, so they need the RxJava call adapter that ServiceFactory's Rx builders
 * add.
 */
package api;

import com.syvonex.player.core.api.model.events.tag.TagAttributes;
import com.syvonex.player.core.api.model.events.tag.TagEntityFull;
import com.syvonex.player.core.api.model.events.tag.TagsEntity;
import com.syvonex.player.core.api.model.events.tag.UpdateTagData;

import kotlin.Unit;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

public interface TagsApi {

    /**
     * Pages through an event's tags with offset and limit. Retrofit leaves the permission or
     * streamName query parameter out when its value is null, while the int parameters are always
     * sent.
     */
    @Headers("Content-Type: application/json")
    @GET("events/{eventId}/tags/")
    Observable<TagsEntity> getTags(@Path("eventId") String eventId,
                                                          @Query("permission") String permission,
                                                          @Query("offset") int offset,
                                                          @Query("limit") int limit,
                                                          @Query("streamName") String streamName);

    /**
     * Takes a full or relative URL in place of the fixed path, for example a URL that already
     * carries its own query string.
     */
    @Headers("Content-Type: application/json")
    @GET
    Observable<TagsEntity> getTagsByUrl(@Url String url);

    @Headers("Content-Type: application/json")
    @POST("events/{eventId}/tags/")
    Observable<TagEntityFull> createTag(@Path("eventId") String eventId, @Body TagAttributes tagAttributes);

    @DELETE("events/{eventId}/tags/{tagId}")
    @Headers("Content-Type: application/json")
    Observable<Unit> deleteTag(@Path("eventId") String eventId, @Path("tagId") String tagId);

    @Headers("Content-Type: application/json")
    @PATCH("events/{eventId}/tags/{tagId}")
    Observable<TagEntityFull> updateTag(@Path("eventId") String eventId, @Path("tagId") String tagId, @Body UpdateTagData updateTagData);


}
