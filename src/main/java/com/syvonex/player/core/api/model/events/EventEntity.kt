/*
 * Gson model of one event record: top-level id, type, attributes and links, with attributes
 * nesting name, times, status, stream URLs, game scores, media logos, pre-roll links, tags and
 * highlights. Gson fills these classes by reflection, matching each field to the JSON key in its
 * @SerializedName rather than the Kotlin name, so renaming a property is harmless but editing the
 * annotation changes which key is read. With a Gson instance that excludes fields lacking @Expose,
 * only annotated fields are read or written, so a new field needs both annotations. A key absent
 * from the JSON leaves its field at the initializer: null, or false for the two non-null Boolean
 * flags.
 */
package com.syvonex.player.core.api.model.events

import com.syvonex.player.core.api.model.events.tag.TagAttributes
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Date

class EventEntity {
    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("attributes")
    var attributes: AttributesEntity? = null

    @Expose
    @SerializedName("links")
    var links: LinksEntity? = null

    /**
     * One highlight entry; its id is read from either "id" or "_id", and Gson writes it back out
     * under "id".
     */
    class HighlightEntity {
        @Expose
        @SerializedName(value = "id", alternate = ["_id"])
        var id: String? = null

        @Expose
        @SerializedName("url")
        var url: String? = null

        @Expose
        @SerializedName("name")
        var name: String? = null

        /**
         * Nullable, so a missing key stays distinguishable from an explicit false.
         */
        @Expose
        @SerializedName("isActive")
        var isActive: Boolean? = null
    }

    class AttributesEntity {
        @Expose
        @SerializedName("name")
        var name: String? = null

        /**
         * Read from the JSON key "logo", so the Kotlin name and the wire name differ here.
         */
        @Expose
        @SerializedName("logo")
        var eventLogoUrl: String? = null

        /**
         * Gson must turn the JSON value into a Date using the date handling of the Gson instance
         * in use; a value it can't parse makes Gson throw.
         */
        @Expose
        @SerializedName("startDateTime")
        var startDateTime: Date? = null

        @Expose
        @SerializedName("endDateTime")
        var endDateTime: Date? = null

        /**
         * Kept as the raw string; nothing in this class converts it to EventsLabelStatus.
         */
        @Expose
        @SerializedName("status")
        var status: String? = null

        @Expose
        @SerializedName("streamType")
        var streamType: String? = null

        @Expose
        @SerializedName("mainBEId")
        var mainBEId: String? = null

        @Expose
        @SerializedName("thumbnail")
        var thumbnail: String? = null

        /**
         * UrlsEntity's "hd" and "pano" keys match the stream names in CutClipData's STREAM_NAME_HD
         * and STREAM_NAME_PANO constants.
         */
        @Expose
        @SerializedName("urls")
        var urls: UrlsEntity? = null

        @Expose
        @SerializedName("clubId")
        var clubId: String? = null

        @Expose
        @SerializedName("payment")
        var payment: String? = null

        @Expose
        @SerializedName("gameInfo")
        var gameInfo: GameInfoEntity? = null

        @Expose
        @SerializedName("media")
        var media: MediaEntity? = null

        @Expose
        @SerializedName("tags")
        var tags: List<TagAttributes>? = null

        @Expose
        @SerializedName("permission")
        var permission: String? = null

        @Expose
        @SerializedName("highlights")
        var highlights: List<HighlightEntity>? = null

        /**
         * Non-null with a false default: Gson builds the object through its no-arg constructor and
         * only overwrites fields whose keys appear, so a missing key leaves false.
         */
        @Expose
        @SerializedName("isPlayerLogoHidden")
        var isPlayerLogoHidden = false

        @Expose
        @SerializedName("system")
        var system: SystemEntity? = null

        class GameInfoEntity {
            @Expose
            @SerializedName("name")
            var name: String? = null

            @Expose
            @SerializedName("type")
            var type: String? = null

            @Expose
            @SerializedName("team1")
            var team1: String? = null

            @Expose
            @SerializedName("team2")
            var team2: String? = null

            @Expose
            @SerializedName("team1Id")
            var team1Id: String? = null

            /**
             * Int? rather than Int, so a missing score stays null instead of reading as 0.
             */
            @Expose
            @SerializedName("score1")
            var score1: Int? = null

            @Expose
            @SerializedName("team2Id")
            var team2Id: String? = null

            @Expose
            @SerializedName("score2")
            var score2: Int? = null

            @Expose
            @SerializedName("cameraAutoProduction")
            var cameraAutoProduction: String? = null

            /**
             * Read from the key "autoProduction"; like isPlayerLogoHidden, it stays false when the
             * key is absent.
             */
            @Expose
            @SerializedName("autoProduction")
            var isAutoProduction = false
        }

        inner class LogoParameters {
            @Expose
            @SerializedName("url")
            var url: String? = null

            @Expose
            @SerializedName("height")
            var height: Int? = null

            @Expose
            @SerializedName("width")
            var width: Int? = null
        }

        inner class Urls {
            @Expose
            @SerializedName("original")
            var original: LogoParameters? = null

            @Expose
            @SerializedName("android")
            var android: LogoParameters? = null
        }

        inner class LogoData {
            @Expose
            @SerializedName("id")
            var id: String? = null

            @Expose
            @SerializedName("name")
            var name: String? = null

            @Expose
            @SerializedName("urls")
            var urls: Urls? = null
        }

        /**
         * Groups one LogoData per playback mode; cutClip is read from the key "alleTor", the same
         * key PreRollsEntity uses for its cutClip.
         */
        inner class LogoEntity {
            @Expose
            @SerializedName("live")
            var live: LogoData? = null

            @Expose
            @SerializedName("vod")
            var vod: LogoData? = null

            @Expose
            @SerializedName("alleTor")
            var cutClip: LogoData? = null
        }

        class UrlsEntity {
            @Expose
            @SerializedName("hd")
            var hd: String? = null

            @Expose
            @SerializedName("pano")
            var pano: String? = null

            @Expose
            @SerializedName("highlight")
            var highlight: String? = null

            @Expose
            @SerializedName("hdMP4")
            var hdMP4: String? = null

            @Expose
            @SerializedName("panoMP4")
            var panoMP4: String? = null
        }

        class MediaEntity {
            @Expose
            @SerializedName("logos")
            var logos: LogoEntity? = null

            @Expose
            @SerializedName("preRolls")
            var preRolls: PreRollsEntity? = null

            /**
             * Each of the four entries is its own class wrapping a single link string, so the JSON
             * for each must be an object with a "link" key rather than a bare string.
             */
            class PreRollsEntity {
                @Expose
                @SerializedName("download")
                var download: Download? = null

                @Expose
                @SerializedName("live")
                var live: Live? = null

                @Expose
                @SerializedName("vod")
                var vod: Vod? = null

                @Expose
                @SerializedName("alleTor")
                var cutClip: CutClip? = null
            }

            class Download {
                @Expose
                @SerializedName("link")
                var link: String? = null
            }

            class Live {
                @Expose
                @SerializedName("link")
                var link: String? = null
            }

            class Vod {
                @Expose
                @SerializedName("link")
                var link: String? = null
            }

            class CutClip {
                @Expose
                @SerializedName("link")
                var link: String? = null
            }
        }

        class SystemEntity {
            @Expose
            @SerializedName("name")
            var name: String? = null

            @Expose
            @SerializedName("id")
            var id: String? = null
        }
    }

    /**
     * Holds the single "self" link of the event record.
     */
    class LinksEntity {
        @Expose
        @SerializedName("self")
        var self: String? = null
    }
}
