package com.syvonex.player.core.api.model.events

import java.util.Date
import y8.a_2
import y8.c_2

/**
 * Every field, including the nested ones, is nullable and starts as null.
 */
class PlayerPersonalHighlightEntity {

    //region FIELDS
    @a_2
    @c_2("attributes")
    var attributes: AttributesEntity? = null

    @a_2
    @c_2("id")
    var id: String? = null

    @a_2
    @c_2("type")
    var type: String? = null

    //endregion

    //region INNER CLASSES
    class AttributesEntity {

        /**
         * Held as a Date rather than the raw value.
         */
        @a_2
        @c_2("createdAt")
        var createdAt: Date? = null

        @a_2
        @c_2("eventId")
        var eventId: String? = null

        @a_2
        @c_2("id")
        var id: String? = null

        @a_2
        @c_2("status")
        var status: String? = null

        @a_2
        @c_2("team")
        var team: TeamEntity? = null

        @a_2
        @c_2("urls")
        var urls: UrlsEntity? = null

        class UrlsEntity {

            @a_2
            @c_2("highlight")
            var highlight: String? = null

            @a_2
            @c_2("thumbnail")
            var thumbnail: String? = null

        }

        /**
         * player and points are Int, and null when absent.
         */
        class TeamEntity {

            @a_2
            @c_2("color")
            var color: String? = null

            @a_2
            @c_2("player")
            var player: Int? = null

            @a_2
            @c_2("points")
            var points: Int? = null
        }

    }
    //endregion

}
