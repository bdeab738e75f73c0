/*
 * Declares a Retrofit endpoint that posts a TimeStampData body as JSON to /v2/events/tsToPts and
 * returns a Call whose response is read as a ValueHolder.
 */
package app.clip.api

import app.holder.ValueHolder
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import stream.timestamp.TimeStampData

interface TimestampApi {

    @Headers(
        "Content-Type: application/json"
    )
    @POST("/v2/events/tsToPts")
    fun convertToPts(@Body timestampData: TimeStampData): Call<ValueHolder>
}
