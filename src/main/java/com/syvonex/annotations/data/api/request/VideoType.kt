/*
 * Lists the video types LIVE and VOD, and converts them to and from lowercase strings.
 */
package com.syvonex.annotations.data.api.request

import android.util.Log

enum class VideoType {
    LIVE, VOD;

    companion object {
        private const val TAG = "VideoType"

        @JvmStatic
        fun fromString(videoType: String?): VideoType? {
            if (videoType != null) {
                for (type in values()) {
                    if (videoType.equals(type.name, true)) {
                        return type
                    }
                }
            }

            Log.e(TAG, "Undefined VideoType; videoType = $videoType")
            return null
        }

    }

    /**
     * Returns "live" or "vod", which fromString accepts again.
     */
    override fun toString(): String {
        return name.lowercase()
    }
}
