package com.syvonex.player.core.api.model.share

import java.util.Date
import y8.a_2
import y8.c_2

class GetSharedClipEntity {

    @a_2
    @c_2("data")
    var data: Data? = null

    class Attributes {
        @c_2("canBePublish")
        var canBePublish: Boolean? = null

        @a_2
        @c_2("clipSource")
        var clipSource: String? = null

        @a_2
        @c_2("clipType")
        var clipType: String? = null

        @a_2
        @c_2("createdAt")
        var createdAt: Date? = null

        /**
         * The property name differs from the key; the value is read under the downloadUrls key.
         */
        @a_2
        @c_2("downloadUrls")
        var downloadUrs: DownloadUrls? = null

        @a_2
        @c_2("duration")
        var duration: Duration? = null

        @c_2("isPublish")
        var isPublish: Boolean? = null

        @a_2
        @c_2("name")
        var name: String? = null

        @a_2
        @c_2("status")
        var status: String? = null

        @a_2
        @c_2("streamName")
        var streamName: String? = null

        @c_2("target")
        var target: Target? = null

        @a_2
        @c_2("targetId")
        var targetId: String? = null

        @a_2
        @c_2("urls")
        var urls: Urls? = null

        /**
         * Not nullable and defaults to 0, so a missing version reads the same as an explicit 0.
         */
        @a_2
        @c_2("version")
        var version: Int = 0

    }

    class Target {
        @c_2("clips")
        var clips: List<String>? = null

        @c_2("events")
        var events: List<String>? = null

        @c_2("tags")
        var tags: List<String>? = null
    }

    class Urls {
        @a_2
        @c_2("clip")
        var clip: String? = null

        @a_2
        @c_2("thumbnail")
        var thumbnail: String? = null
    }

    class DownloadUrls {
        @a_2
        @c_2("clip")
        var clip: String? = null
    }

    /**
     * Both bounds may be null on their own, so check each before computing endTime minus
     * startTime.
     */
    class Duration {
        @a_2
        @c_2("endTime")
        var endTime: Int? = null

        @a_2
        @c_2("startTime")
        var startTime: Int? = null
    }


    /**
     * The id and attributes of a clip sit side by side under data.clip.
     */
    class Clip {
        @a_2
        @c_2("attributes")
        var attributes: Attributes? = null

        @a_2
        @c_2("id")
        var id: String? = null
    }

    class Data {
        @a_2
        @c_2("clip")
        var clip: Clip? = null
    }
}
