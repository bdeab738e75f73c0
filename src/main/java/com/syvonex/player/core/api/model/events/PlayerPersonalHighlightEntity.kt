/*
 * Gson model of one personal highlight: an id and a type at the top, with nested attributes that
 * hold the creation time, event, status, team details and media links. Every field is nullable, so
 * a missing JSON key leaves null rather than failing.
 */
package com.syvonex.player.core.api.model.events

import java.util.Date
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PlayerPersonalHighlightEntity {

    //region FIELDS
    @Expose
    @SerializedName("attributes")
    var attributes: AttributesEntity? = null

    @Expose
    @SerializedName("id")
    var id: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    //endregion

    //region INNER CLASSES
    class AttributesEntity {

        @Expose
        @SerializedName("createdAt")
        var createdAt: Date? = null

        @Expose
        @SerializedName("eventId")
        var eventId: String? = null

        @Expose
        @SerializedName("id")
        var id: String? = null

        @Expose
        @SerializedName("status")
        var status: String? = null

        @Expose
        @SerializedName("team")
        var team: TeamEntity? = null

        @Expose
        @SerializedName("urls")
        var urls: UrlsEntity? = null

        /**
         * Links to the highlight media and to its preview image; either may be null.
         */
        class UrlsEntity {

            @Expose
            @SerializedName("highlight")
            var highlight: String? = null

            @Expose
            @SerializedName("thumbnail")
            var thumbnail: String? = null

        }

        /**
         * The team side the highlight belongs to, read as color, player and points; the numeric
         * fields stay null when they are absent.
         */
        class TeamEntity {

            @Expose
            @SerializedName("color")
            var color: String? = null

            @Expose
            @SerializedName("player")
            var player: Int? = null

            @Expose
            @SerializedName("points")
            var points: Int? = null
        }

    }
    //endregion

}
