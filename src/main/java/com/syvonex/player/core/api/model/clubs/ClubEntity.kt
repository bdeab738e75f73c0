package com.syvonex.player.core.api.model.clubs

import y8.c_2

class ClubEntity {
    @c_2("attributes")
    var attributes: AttributesEntity? = null

    @c_2("id")
    var id: String? = null

    @c_2("type")
    var type: String? = null

    class AttributesEntity {
        @c_2("description")
        var description: String? = null

        @c_2("isPlayerLogoHidden")
        var isPlayerLogoHidden: Boolean = false

        /**
         * The Kotlin name differs from the annotated key "location".
         */
        @c_2("location")
        var locationEntity: LocationEntity? = null

        @c_2("logo")
        var logo: String? = null

        @c_2("name")
        var name: String? = null

        @c_2("permissions")
        var permissions: Permissions? = null

        @c_2("tenant")
        var tenant: String? = null

        /**
         * Nullable mutable list: null means unset, which callers must tell apart from empty.
         */
        @c_2("venues")
        var venues: MutableList<VenuesEntity>? = null

        class VenuesEntity {
            @c_2("id")
            var id: String? = null

            @c_2("name")
            var name: String? = null
        }

        class LocationEntity {
            @c_2("id")
            var id: String? = null

            /**
             * lat and lng default to 0.0, so an unset location reads as coordinates 0,0.
             */
            @c_2("lat")
            var lat: Double = 0.0

            @c_2("lng")
            var lng: Double = 0.0

            @c_2("name")
            var name: String? = null

            @c_2("placeId")
            var placeId: String? = null
        }
    }

    class Permissions {
        /**
         * The key is "allowScoreboard", while the property name is isAllowScoreBoard. It defaults
         * to false.
         */
        @c_2("allowScoreboard")
        var isAllowScoreBoard: Boolean = false
    }
}
