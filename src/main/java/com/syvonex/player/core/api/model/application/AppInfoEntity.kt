/*
 * Maps an application info response whose "data" is a single object, not a list. It carries an id,
 * a type and attributes such as display name, logo and active flag.
 */
package com.syvonex.player.core.api.model.application

import com.google.gson.annotations.SerializedName

class AppInfoEntity {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("attributes")
        var attributes: Attributes? = null

        @SerializedName("id")
        var id: String? = null

        @SerializedName("type")
        var type: String? = null
    }

    class Attributes {
        @SerializedName("description")
        var description: String? = null

        @SerializedName("displayName")
        var displayName: String? = null

        /**
         * Nullable, so a missing isActive can be told apart from false.
         */
        @SerializedName("isActive")
        var isActive: Boolean? = null

        @SerializedName("logo")
        var logo: String? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("nearestClubsDistance")
        var nearestClubsDistance: Int = 0
    }
}
