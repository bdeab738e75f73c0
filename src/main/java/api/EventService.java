/*
 * Each method is a Retrofit declaration. The Observable ones run when subscribed and emit the
 * parsed body once. getEventsCount returns a Call that the caller runs directly, because only its
 * headers matter. No page state is kept here; each call carries its whole position in its
 * arguments or URL. Every request sends a JSON Content-Type header, even where no body goes out.
 */
package api;

import com.syvonex.player.core.api.model.events.CameraTypeEntity;
import com.syvonex.player.core.api.model.events.CreateUpdateEventData;
import com.syvonex.player.core.api.model.events.CreateUpdateEventEntity;
import com.syvonex.player.core.api.model.events.FavoriteData;
import com.syvonex.player.core.api.model.events.GetEventEntity;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.api.model.events.GetPlayerPersonalHighlightEntity;
import com.syvonex.player.core.api.model.events.ResposeDataEntity;
import com.syvonex.player.core.api.model.events.Timestamp;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Events: lists by label (offset, cursor or server link paging), counts, single events, create and
 * update, favourites, timestamps and highlight publication. A null query value is left out.
 */
public interface EventService {

    /**
     * offset and limit go out exactly as given, so a caller paging by 20 sends offsets 0, 20, 40
     * and so on; sort is passed through unchanged.
     */
    @Headers("Content-Type: application/json")
    @GET("events")
    Observable<GetEventsEntity> getEvents(@Query("status") String status,
                                          @Query("type") String type,
                                          @Query("offset") int offset,
                                          @Query("limit") int limit,
                                          @Query("sort") String sort);

    /**
     * Same query as getEvents plus a cursor; a null cursor is left out of the URL, which then
     * matches getEvents.
     */
    @Headers("Content-Type: application/json")
    @GET("events")
    Observable<GetEventsEntity> getEventsWithCursor(@Query("status") String status,
                                                    @Query("type") String type,
                                                    @Query("cursor") String cursor,
                                                    @Query("offset") int offset,
                                                    @Query("limit") int limit,
                                                    @Query("sort") String sort);

    /**
     * The link is the path the server gave for the next page, relative to the base URL.
     */
    @Headers("Content-Type: application/json")
    @GET
    Observable<GetEventsEntity> getEventsByLink(@Url String url);

    /**
     * Demo events are filtered by label instead of status and type, and take no sort.
     */
    @Headers("Content-Type: application/json")
    @GET("events/demo")
    Observable<GetEventsEntity> getDemoEvents(@Query("label") String label,
                                              @Query("offset") int offset,
                                              @Query("limit") int limit);

    /**
     * Favourites of the signed-in user, paged only; no status, type or sort filter is sent.
     */
    @Headers("Content-Type: application/json")
    @GET("users/me/favorites")
    Observable<GetEventsEntity> getFavoriteEvents(@Query("offset") int offset, @Query("limit") int limit);

    /**
     * hasPlayerHighlights is a primitive boolean, so unlike the nullable query values it is always
     * sent.
     */
    @Headers("Content-Type: application/json")
    @GET("users/me/player-highlights/events")
    Observable<GetEventsEntity> getPersonalHighlights(@Query("status") String status,
                                                      @Query("type") String type,
                                                      @Query("offset") int offset,
                                                      @Query("limit") int limit,
                                                      @Query("sort") String sort,
                                                      @Query("hasPlayerHighlights") boolean hasPlayerHighlights);

    /**
     * An overload by parameters: this one lists the highlights inside one event rather than
     * events, and returns a different entity.
     */
    @Headers("Content-Type: application/json")
    @GET("events/{eventId}/player-highlights")
    Observable<GetPlayerPersonalHighlightEntity> getPersonalHighlights(@Path("eventId") String eventId,
                                                                       @Query("offset") int offset,
                                                                       @Query("limit") int limit);

    /**
     * The user's search (SearchEventsPresenter through EventsLoader): search is the text typed, null for none.
     */
    @Headers("Content-Type: application/json")
    @GET("events")
    Observable<GetEventsEntity> getUserEvents(@Query("search") String search,
                                              @Query("status") String status,
                                              @Query("type") String type,
                                              @Query("offset") int offset,
                                              @Query("limit") int limit,
                                              @Query("sort") String sort);

    /**
     * Search variant of getDemoEvents; with search null the parameter is left out and the URL
     * matches getDemoEvents.
     */
    @Headers("Content-Type: application/json")
    @GET("events/demo")
    Observable<GetEventsEntity> getUserDemoEvents(@Query("search") String search,
                                                  @Query("label") String label,
                                                  @Query("offset") int offset,
                                                  @Query("limit") int limit);

    /**
     * Search variant of getFavoriteEvents; with search null the URL matches getFavoriteEvents.
     */
    @Headers("Content-Type: application/json")
    @GET("users/me/favorites")
    Observable<GetEventsEntity> getUserFavoriteEvents(@Query("search") String search,
                                                      @Query("offset") int offset,
                                                      @Query("limit") int limit);

    /**
     * No body; the count comes back in the x-events-count response header.
     */
    @Headers("Content-Type: application/json")
    @HEAD("events")
    Call<Void> getEventsCount(@Query("status") String status, @Query("type") String type);

    /**
     * sportTypes is one comma-separated value; null asks for every sport.
     */
    @Headers("Content-Type: application/json")
    @GET("cameraTypes")
    Observable<CameraTypeEntity> getCameraTypeForSport(@Query("sportTypes") String sportTypes);

    /**
     * Fetches one event by id; Retrofit URL-encodes the id into the path.
     */
    @Headers("Content-Type: application/json")
    @GET("events/{eventId}")
    Observable<GetEventEntity> getEvent(@Path("eventId") String eventId);

    /**
     * Deletes the event.
     */
    @Headers("Content-Type: application/json")
    @DELETE("events/{eventId}")
    Observable<Void> eventAction(@Path("eventId") String eventId);

    /**
     * Sends the data as the JSON body of a POST to events; changes to an existing event go through
     * updateEvent instead.
     */
    @Headers("Content-Type: application/json")
    @POST("events")
    Observable<CreateUpdateEventEntity> createOrUpdateEvent(@Body CreateUpdateEventData eventData);

    /**
     * PATCH to the event's own path, with the same data type as creation.
     */
    @Headers("Content-Type: application/json")
    @PATCH("events/{eventId}")
    Observable<CreateUpdateEventEntity> updateEvent(@Path("eventId") String eventId,
                                                    @Body CreateUpdateEventData eventData);

    /**
     * qualityTag goes out under the name streamName; timestamp is a primitive long and so is
     * always sent.
     */
    @Headers("Content-Type: application/json")
    @GET("events/{eventId}/timestamp")
    Observable<Timestamp> getTimestamp(@Path("eventId") String eventId,
                                       @Query("streamName") String qualityTag,
                                       @Query("cameraType") String cameraType,
                                       @Query("timestamp") long timestamp);

    /**
     * Adding and deleting a favourite form a pair: add posts FavoriteData, delete names the event
     * in the path. Both answer with Void, so subscribers only learn whether the call succeeded or
     * failed.
     */
    @Headers("Content-Type: application/json")
    @POST("users/me/favorites")
    Observable<Void> addFavorite(@Body FavoriteData favoriteData);

    @Headers("Content-Type: application/json")
    @DELETE("users/me/favorites/{eventId}")
    Observable<Void> deleteFavorite(@Path("eventId") String eventId);

    /**
     * Publishing and unpublishing share one path and differ only in method, POST against DELETE.
     */
    @Headers("Content-Type: application/json")
    @POST("users/me/cutclips/{highlightId}/publish")
    Observable<ResposeDataEntity> publishHighlight(@Path("highlightId") String highlightId);

    @Headers("Content-Type: application/json")
    @DELETE("users/me/cutclips/{highlightId}/publish")
    Observable<ResposeDataEntity> unpublishHighlight(@Path("highlightId") String highlightId);
}
