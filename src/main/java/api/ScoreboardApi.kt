/*
 * Retrofit interface with one call that fetches an event's scoreboard, placing eventId into the
 * path and emitting the parsed entity as an Observable.
 */
package api

import com.syvonex.player.core.api.model.scoreboard.ScoreboardEntity
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import rx.Observable

interface ScoreboardApi {

    @GET("events/{eventId}/scoreboard/")
    @Headers("Content-Type: application/json")
    fun getScoreboard(@Path("eventId") eventId: String): Observable<ScoreboardEntity>
}
