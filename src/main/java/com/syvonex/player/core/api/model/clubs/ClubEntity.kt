/*
 * Describes one club as the API returns it, used alone by GetClubInfoEntity and in lists by
 * GetClubsEntity. Its attributes hold display data, an optional location with coordinates, the
 * venues and a Permissions object.
 */
package com.syvonex.player.core.api.model.clubs

import com.google.gson.annotations.SerializedName

class ClubEntity {
    @SerializedName("attributes")
    var attributes: AttributesEntity? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("type")
    var type: String? = null

    class AttributesEntity {
        @SerializedName("description")
        var description: String? = null

        @SerializedName("isPlayerLogoHidden")
        var isPlayerLogoHidden: Boolean = false

        /**
         * The JSON key is "location"; only the Kotlin property name differs.
         */
        @SerializedName("location")
        var locationEntity: LocationEntity? = null

        @SerializedName("logo")
        var logo: String? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("permissions")
        var permissions: Permissions? = null

        @SerializedName("tenant")
        var tenant: String? = null

        @SerializedName("venues")
        var venues: MutableList<VenuesEntity>? = null

        class VenuesEntity {
            @SerializedName("id")
            var id: String? = null

            @SerializedName("name")
            var name: String? = null
        }

        class LocationEntity {
            @SerializedName("id")
            var id: String? = null

            @SerializedName("lat")
            var lat: Double = 0.0

            @SerializedName("lng")
            var lng: Double = 0.0

            @SerializedName("name")
            var name: String? = null

            @SerializedName("placeId")
            var placeId: String? = null
        }
    }

    class Permissions {
        /**
         * The JSON key is "allowScoreboard" and defaults to false when absent.
         */
        @SerializedName("allowScoreboard")
        var isAllowScoreBoard: Boolean = false
    }
}
