/*
 * Retrofit interface for searching and fetching teams, getting a temporary signed URL and creating
 * a team, each as an RxJava Observable.
 */
package api;

import com.syvonex.player.core.api.model.events.team.CreateTeamData;
import com.syvonex.player.core.api.model.events.team.CreateTeamEntity;
import com.syvonex.player.core.api.model.events.team.GetTeamLogoUploadLinkEntity;
import com.syvonex.player.core.api.model.events.team.GetTeamsEntity;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

public interface TeamsApi {
    @Headers("Content-Type: application/json")
    @GET("teams")
    Observable<GetTeamsEntity> getTeams(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("tenant") String tenant,
            @Query("search") String search);

    /**
     * Uses the same teams endpoint as getTeams, and Retrofit sends one ids parameter per list
     * element, so ids a and b give ids=a&ids=b.
     */
    @Headers("Content-Type: application/json")
    @GET("teams")
    Observable<GetTeamsEntity> getTeamsByIds(
            @Query("limit") int limit,
            @Query("offset") int offset,
            @Query("ids") List<String> ids);

    /**
     * Only the contentType query value varies, and the path is files/signedUrl/temporary rather
     * than a teams path.
     */
    @Headers("Content-Type: application/json")
    @GET("files/signedUrl/temporary")
    Observable<GetTeamLogoUploadLinkEntity> getTeamLogoUploadLink(@Query("contentType") String contentType);

    @Headers("Content-Type: application/json")
    @POST("teams")
    Observable<CreateTeamEntity> createTeam(@Body CreateTeamData body);
}
