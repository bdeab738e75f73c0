/*
 * Gson-mapped share resource with an id, a type and attributes naming a target and target ID, all
 * nullable.
 */
package com.syvonex.player.core.api.model.share

import com.google.gson.annotations.SerializedName

class ShareEntity {

    @SerializedName("attributes")
    var attributes: Attributes? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("type")
    var type: String? = null

    class Attributes {
        @SerializedName("target")
        var target: String? = null

        @SerializedName("targetId")
        var targetId: String? = null

    }

}
