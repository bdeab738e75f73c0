/*
 * Holds an event's stream position as a Unix timestamp together with its stream name and video
 * type. Gson keys match the property names.
 */
package stream.timestamp

import app.player.PlaybackModeHelper
import com.syvonex.player.sdk.StreamType
import com.google.gson.annotations.SerializedName

data class TimeStampData(
    @SerializedName("eventId") val eventId: String,
    @SerializedName("streamName") val streamName: String,
    @SerializedName("videoType") val videoType: String,
    @SerializedName("unixTimestamp") val unixTimestamp: Long
) {
    /**
     * Converts StreamType to a playback quality string and the live flag to a type name through
     * PlaybackModeHelper, so both are stored as strings.
     */
    constructor(eventId: String, streamName: StreamType, isLive: Boolean, unixTimestamp: Long) : this(
        eventId,
        PlaybackModeHelper.toPlaybackQuality(streamName).toString(),
        PlaybackModeHelper.streamTypeName(isLive),
        unixTimestamp
    )
}
