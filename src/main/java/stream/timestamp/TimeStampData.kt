package stream.timestamp

import app.player.PlaybackModeHelper
import com.syvonex.player.sdk.StreamType
import y8.c_2

data class TimeStampData(
    @c_2("eventId") val eventId: String,
    @c_2("streamName") val streamName: String,
    @c_2("videoType") val videoType: String,
    @c_2("unixTimestamp") val unixTimestamp: Long
) {
    /**
     * Turns the stream type into its playback-quality name and isLive into the video type string.
     */
    constructor(eventId: String, streamName: StreamType, isLive: Boolean, unixTimestamp: Long) : this(
        eventId,
        PlaybackModeHelper.toPlaybackQuality(streamName).toString(),
        PlaybackModeHelper.streamTypeName(isLive),
        unixTimestamp
    )
}
