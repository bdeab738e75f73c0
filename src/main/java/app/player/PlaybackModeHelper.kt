/*
 * Maps a stream type to a video quality: PANORAMIC gives PANO and every other type gives HD. It
 * also names a stream from the string form of VideoType2 LIVE or VOD.
 */
package app.player

import com.syvonex.player.sdk.StreamType
import stream.timestamp.VideoType2
import video.quality.VideoQuality

object PlaybackModeHelper {
    fun toPlaybackQuality(playMode: StreamType): VideoQuality {
        return when (playMode) {
            StreamType.PANORAMIC -> VideoQuality.PANO
            else -> VideoQuality.HD
        }
    }

    fun streamTypeName(isLive: Boolean): String {
        return (if (isLive) VideoType2.LIVE else VideoType2.VOD).toString()
    }
}
