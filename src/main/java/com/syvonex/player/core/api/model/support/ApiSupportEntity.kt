/*
 * Gson-mapped response whose data attributes report two nullable flags, isDeprecated and
 * isSupported.
 */
package com.syvonex.player.core.api.model.support

import com.google.gson.annotations.SerializedName

class ApiSupportEntity {

    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("attributes")
        var attributes: Attributes? = null

        @SerializedName("id")
        var id: String? = null

        @SerializedName("type")
        var type: String? = null

        /**
         * Both flags are Boolean?, so an absent key reads as null; test with == true rather than
         * treating null as either value.
         */
        class Attributes {
            @SerializedName("isDeprecated")
            var isDeprecated: Boolean? = null

            @SerializedName("isSupported")
            var isSupported: Boolean? = null


        }
    }
}
