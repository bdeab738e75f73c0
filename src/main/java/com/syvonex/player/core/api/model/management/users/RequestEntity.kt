/*
 * Gson model for a list of requests. Each request has an id, a type and attributes that hold a
 * status, a userId and a clubId.
 */
package com.syvonex.player.core.api.model.management.users

import com.google.gson.annotations.SerializedName

class RequestEntity {

    @SerializedName("data")
    var data: MutableList<Data>? = null

    class Data {

        @SerializedName("id")
        var id: String? = null

        @SerializedName("type")
        var type: String? = null

        @SerializedName("attributes")
        var attributes: Attributes? = null
    }

    /**
     * This class is a sibling of Data, not nested inside it, so it is referred to as
     * RequestEntity.Attributes.
     */
    class Attributes {

        @SerializedName("status")
        var status: String? = null

        @SerializedName("userId")
        var userId: String? = null

        @SerializedName("clubId")
        var clubId: String? = null
    }
}
