/*
 * Gson mapping of one clip resource, made of an id, a type, a self link and an Attributes object.
 * Attributes holds nested objects for playback and download URLs, duration and target ids. Its
 * read-only getters flatten those nested objects, so callers get a URL, a thumbnail or a start or
 * end time in one call. A missing nested object comes back as null, or as -1 for the times. The
 * companion holds string constants for source and clip kinds.
 */
package com.syvonex.player.core.api.model.events

import java.util.Date

import com.google.gson.annotations.SerializedName

class ClipEntity {

    @SerializedName("attributes")
    var attributes: Attributes? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("links")
    var links: Links? = null

    @SerializedName("type")
    var type: String? = null

    class Urls {
        @SerializedName("thumbnail")
        var thumbnail: String? = null
        @SerializedName("clip")
        var clip: String? = null
    }

    class DownloadUrls {
        @SerializedName("clip")
        var clip: String? = null
    }

    class Duration {
        /**
         * Primitive Int fields default to 0 when the duration object exists but a key is missing.
         */
        @SerializedName("startTime")
        var startTime: Int = 0
        @SerializedName("endTime")
        var endTime: Int = 0
    }

    class Attributes {

        @SerializedName("target")
        var target: Target? = null

        @SerializedName("downloadUrls")
        var downloadUrls: DownloadUrls? = null

        /**
         * Nullable Boolean, so an absent key (null) can be told apart from false.
         */
        @SerializedName("isPublish")
        var isPublish: Boolean? = null

        @SerializedName("createdAt")
        var createdAt: Date? = null

        /**
         * Stays 0 when the JSON has no "version" key.
         */
        @SerializedName("version")
        var version: Int = 0

        @SerializedName("name")
        var name: String? = null

        @SerializedName("clipType")
        var clipType: String? = null

        @SerializedName("duration")
        var duration: Duration? = null

        @SerializedName("streamName")
        var streamName: String? = null

        @SerializedName("targetId")
        var targetId: String? = null

        @SerializedName("urls")
        var urls: Urls? = null

        @SerializedName("error")
        var error: String? = null

        @SerializedName("status")
        var status: String? = null

        @SerializedName("canBePublish")
        var canBePublish: Boolean? = null

        /**
         * Returns -1 only when the whole duration object is missing. For example, {"startTime": 5}
         * gives 5L, and a missing duration gives -1.
         */
        val startTime: Long get() {
            return duration?.startTime?.toLong() ?: -1
        }

        /**
         * Same rule as startTime, but written with NOT_SET; both give -1 when duration is missing.
         */
        val endTime: Long get() {
            return duration?.endTime?.toLong() ?: NOT_SET
        }

        val url: String? get() {
            return urls?.clip
        }

        /**
         * Reads the download URL block, which is separate from urls.clip used by url.
         */
        val downloadUrl: String? get() {
            return downloadUrls?.clip
        }

        val thumbnail: String? get() {
            return urls?.thumbnail
        }

        companion object {
            const val NOT_SET: Long = -1
        }
    }

    class Links {
        @SerializedName("self")
        var self: String? = null
    }

    class Target {
        @SerializedName("events")
        var events: List<String>? = null

        @SerializedName("tags")
        var tags: List<String>? = null

        @SerializedName("clips")
        var clips: List<String>? = null
    }

    companion object {
        const val SOURCE_CLOUD = "cloud"
        const val HIGHLIGHT = "highlight"
        const val CLIP = "clip"
        const val HIGHLIGHT_FROM_CLIP = "highlightFromClips"
        const val MY_CLIP = "my_clip"
    }
}
