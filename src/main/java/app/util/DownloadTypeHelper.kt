/*
 * Turns a stored download type number into a StreamType, then picks the EventModel's local path or
 * URL field for that stream.
 */
package app.util

import app.model.EventModel
import com.syvonex.player.core.presentation.model.DownloadType
import com.syvonex.player.sdk.StreamType

/**
 * A stored download's type: 0 HD, 1 panoramic, 2 highlight.
 */
object DownloadTypeHelper {

    /**
     * Types other than 1 and 2 count as HD, the default download type.
     */
    fun toStreamType(downloadType: Int): StreamType = when (downloadType) {
        DownloadType.PANO_DOWNLOAD -> StreamType.PANORAMIC
        DownloadType.HIGHLIGHT_DOWNLOAD -> StreamType.HIGHLIGHT
        else -> StreamType.HD
    }

    /**
     * Yields the StreamType's toString(), e.g. PANO_DOWNLOAD gives the text of PANORAMIC.
     */
    fun typeToString(downloadType: Int): String = toStreamType(downloadType).toString()

    /**
     * There is no else branch: each StreamType is listed, and null means the model has no path for
     * it.
     */
    fun getPath(model: EventModel, streamType: StreamType): String? = when (streamType) {
        StreamType.HD -> model.hdLocalPath
        StreamType.PANORAMIC -> model.panoLocalPath
        StreamType.HIGHLIGHT -> model.highlightLocalPath
    }

    fun getUrl(model: EventModel, streamType: StreamType): String? = when (streamType) {
        StreamType.HD -> model.hdUrl
        StreamType.PANORAMIC -> model.panoUrl
        StreamType.HIGHLIGHT -> model.highlightUrl
    }
}
