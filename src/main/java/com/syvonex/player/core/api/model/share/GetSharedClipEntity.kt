/*
 * Gson-mapped response describing one shared clip, nested as data then clip then attributes. The
 * attributes link out to clip and thumbnail URLs, a download URL, a start and end duration and a
 * target of related ID lists. Every reference field is nullable, so callers must null-check each
 * level before reading deeper.
 */
package com.syvonex.player.core.api.model.share

import java.util.Date
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetSharedClipEntity {

    @Expose
    @SerializedName("data")
    var data: Data? = null

    class Attributes {
        @SerializedName("canBePublish")
        var canBePublish: Boolean? = null

        @Expose
        @SerializedName("clipSource")
        var clipSource: String? = null

        @Expose
        @SerializedName("clipType")
        var clipType: String? = null

        @Expose
        @SerializedName("createdAt")
        var createdAt: Date? = null

        /**
         * The Kotlin name downloadUrs differs from the key; Gson binds by the annotation, so
         * renaming the property leaves the JSON mapping unchanged.
         */
        @Expose
        @SerializedName("downloadUrls")
        var downloadUrs: DownloadUrls? = null

        @Expose
        @SerializedName("duration")
        var duration: Duration? = null

        @SerializedName("isPublish")
        var isPublish: Boolean? = null

        @Expose
        @SerializedName("name")
        var name: String? = null

        @Expose
        @SerializedName("status")
        var status: String? = null

        @Expose
        @SerializedName("streamName")
        var streamName: String? = null

        @SerializedName("target")
        var target: Target? = null

        @Expose
        @SerializedName("targetId")
        var targetId: String? = null

        @Expose
        @SerializedName("urls")
        var urls: Urls? = null

        /**
         * Non-null with a default of 0, so an absent key leaves it at 0 rather than null.
         */
        @Expose
        @SerializedName("version")
        var version: Int = 0

    }

    class Target {
        @SerializedName("clips")
        var clips: List<String>? = null

        @SerializedName("events")
        var events: List<String>? = null

        @SerializedName("tags")
        var tags: List<String>? = null
    }

    class Urls {
        @Expose
        @SerializedName("clip")
        var clip: String? = null

        @Expose
        @SerializedName("thumbnail")
        var thumbnail: String? = null
    }

    class DownloadUrls {
        @Expose
        @SerializedName("clip")
        var clip: String? = null
    }

    /**
     * Both bounds are nullable Ints, and a missing key gives null rather than zero, so check both
     * before subtracting startTime from endTime.
     */
    class Duration {
        @Expose
        @SerializedName("endTime")
        var endTime: Int? = null

        @Expose
        @SerializedName("startTime")
        var startTime: Int? = null
    }


    /**
     * Pairs the clip's id with its attributes; Data below holds exactly one Clip, not a list.
     */
    class Clip {
        @Expose
        @SerializedName("attributes")
        var attributes: Attributes? = null

        @Expose
        @SerializedName("id")
        var id: String? = null
    }

    class Data {
        @Expose
        @SerializedName("clip")
        var clip: Clip? = null
    }
}
