/*
 * Gson model of one team in an id/type/attributes layout. Attributes nests images, images nests a
 * logo, and the logo comes in up to four sizes, each with a url and an integer width and height.
 * Every field is nullable, so any level may be absent, and readers must null-check each step, as
 * in attributes?.images?.logo?.small?.url.
 */
package com.syvonex.player.core.api.model.events.team

import com.google.gson.annotations.SerializedName

class TeamEntity {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("attributes")
    var attributes: Attributes? = null

    class Attributes {

        @SerializedName("name")
        var name: String? = null

        @SerializedName("shortName")
        var shortName: String? = null

        @SerializedName("color")
        var color: String? = null

        @SerializedName("tenant")
        var tenant: String? = null

        @SerializedName("images")
        var images: ImagesEntity? = null
    }

    class ImagesEntity{
        @SerializedName("logo")
        var logo: LogoEntity? = null
    }

    /**
     * Gson fills each size separately. A size key that is missing from the JSON leaves that
     * property null.
     */
    class LogoEntity{

        @SerializedName("big")
        var big: ImgResEntity? = null

        @SerializedName("large")
        var large: ImgResEntity? = null

        @SerializedName("medium")
        var medium: ImgResEntity? = null

        @SerializedName("small")
        var small: ImgResEntity? = null
    }

    class ImgResEntity{
        @SerializedName("url")
        var url: String? = null
        @SerializedName("width")
        var width: Int? = null
        @SerializedName("height")
        var height: Int? = null
    }
}
