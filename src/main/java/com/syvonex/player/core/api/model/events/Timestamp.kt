/*
 * Gson model of a point in a stream for an event: an integer pts value, a fractional ts value, the
 * stream name and the video type, all nullable.
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Timestamp {

    //region FIELDS
    @Expose
    @SerializedName("eventId")
    var eventId: String? = null

    @Expose
    @SerializedName("pts")
    var pts: Int? = null

    @Expose
    @SerializedName("streamName")
    var streamName: String? = null

    @Expose
    @SerializedName("ts")
    var ts: Double? = null

    @Expose
    @SerializedName("videoType")
    var videoType: String? = null

    //endregion

}
