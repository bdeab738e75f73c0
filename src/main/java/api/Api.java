package api;

import com.syvonex.player.core.api.model.clubs.GetClubInfoEntity;
import com.syvonex.player.core.api.model.clubs.GetClubsEntity;
import com.syvonex.player.core.api.model.clubs.JoinToClubEntity;
import com.syvonex.player.core.api.model.clubs.LeaveClubEntity;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

/**
 * Clubs: search and lists, lookups by id, club info, joining (a join request) and leaving. A null
 * query value is left out.
 */
public interface Api {

    /**
     * location is "longitude,latitude"; distance limits the result to clubs that near.
     */
    @Headers("Content-Type: application/json")
    @GET("clubs")
    Observable<GetClubsEntity> getClubs(@Query("search") String query,
                                        @Query("location") String location,
                                        @Query("distance") String distance,
                                        @Query("offset") int offset,
                                        @Query("limit") int limit,
                                        @Query("userStatus") String userStatus,
                                        @Query("status") String clubStatus,
                                        @Query("hasPlayerHighlights") Boolean hasPlayerHighlights);

    /**
     * ids is one comma-separated value.
     */
    @Headers("Content-Type: application/json")
    @GET("clubs")
    Observable<GetClubsEntity> getClubsByIds(@Query("ids") String ids,
                                             @Query("limit") int limit,
                                             @Query("status") String clubStatus,
                                             @Query("hasPlayerHighlights") Boolean hasPlayerHighlights);

    @Headers("Content-Type: application/json")
    @GET
    Observable<GetClubsEntity> getNextClubsPage(@Url String url);

    /**
     * Asks to join the club; the reply carries the request's status.
     */
    @Headers("Content-Type: application/json")
    @POST("clubs/{clubId}/request")
    Observable<JoinToClubEntity> getClubById(@Path("clubId") String clubId);

    /**
     * Leaves the club.
     */
    @Headers("Content-Type: application/json")
    @DELETE("users/me/clubs/{clubId}")
    Observable<LeaveClubEntity> getClubDetails(@Path("clubId") String clubId);

    @Headers("Content-Type: application/json")
    @GET("clubs/{clubId}")
    Observable<GetClubInfoEntity> getClubInfo(@Path("clubId") String clubId);
}
