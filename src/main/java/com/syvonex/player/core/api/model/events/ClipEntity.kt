package com.syvonex.player.core.api.model.events

import java.util.Date

import y8.c_2

class ClipEntity {

    @c_2("attributes")
    var attributes: Attributes? = null

    @c_2("id")
    var id: String? = null

    @c_2("links")
    var links: Links? = null

    @c_2("type")
    var type: String? = null

    class Urls {
        @c_2("thumbnail")
        var thumbnail: String? = null
        @c_2("clip")
        var clip: String? = null
    }

    class DownloadUrls {
        @c_2("clip")
        var clip: String? = null
    }

    /**
     * Both default to 0, so a missing time reads the same as a time of 0. Only a null duration
     * makes the getters return NOT_SET.
     */
    class Duration {
        @c_2("startTime")
        var startTime: Int = 0
        @c_2("endTime")
        var endTime: Int = 0
    }

    class Attributes {

        @c_2("target")
        var target: Target? = null

        @c_2("downloadUrls")
        var downloadUrls: DownloadUrls? = null

        @c_2("isPublish")
        var isPublish: Boolean? = null

        @c_2("createdAt")
        var createdAt: Date? = null

        @c_2("version")
        var version: Int = 0

        @c_2("name")
        var name: String? = null

        @c_2("clipType")
        var clipType: String? = null

        @c_2("duration")
        var duration: Duration? = null

        @c_2("streamName")
        var streamName: String? = null

        @c_2("targetId")
        var targetId: String? = null

        @c_2("urls")
        var urls: Urls? = null

        @c_2("error")
        var error: String? = null

        @c_2("status")
        var status: String? = null

        @c_2("canBePublish")
        var canBePublish: Boolean? = null

        /**
         * Returns -1, the same as NOT_SET, only when duration is null. A present duration with
         * startTime 0 returns 0.
         */
        fun getStartTime(): Long {
            return duration?.startTime?.toLong() ?: -1
        }

        fun getEndTime(): Long {
            // Falls back to NOT_SET (-1) when duration is null, matching getStartTime.
            return duration?.endTime?.toLong() ?: NOT_SET
        }

        fun getUrl(): String? {
            return urls?.clip
        }

        fun getDownloadUrl(): String? {
            return downloadUrls?.clip
        }

        fun getThumbnail(): String? {
            return urls?.thumbnail
        }

        companion object {
            const val NOT_SET: Long = -1
        }
    }

    class Links {
        @c_2("self")
        var self: String? = null
    }

    class Target {
        @c_2("events")
        var events: List<String>? = null

        @c_2("tags")
        var tags: List<String>? = null

        @c_2("clips")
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
