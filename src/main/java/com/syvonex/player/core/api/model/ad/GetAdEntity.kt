/*
 * Holds ad entries under "data", each with an id, a type and attributes that give a url and a
 * timeOffset.
 */
package com.syvonex.player.core.api.model.ad

import com.google.gson.annotations.SerializedName

class GetAdEntity {
    @SerializedName("data")
    var data: List<Data>? = null

    class Data {
        @SerializedName("attributes")
        var attributes: AttributesEntity? = null

        @SerializedName("id")
        var id: String? = null

        @SerializedName("type")
        var type: String? = null
    }

    class AttributesEntity() {
        @SerializedName("url")
        var url: String? = null

        /**
         * Stays 0.0 when the response has no timeOffset.
         */
        @SerializedName("timeOffset")
        var timeOffset: Double = 0.0

        /**
         * Lets code build attributes directly, without parsing JSON.
         */
        constructor(url: String, timeOffset: Double) : this() {
            this.url = url
            this.timeOffset = timeOffset
        }
    }
}
