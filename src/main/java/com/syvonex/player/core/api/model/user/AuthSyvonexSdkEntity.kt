/*
 * Gson-mapped response holding an included list whose items pair a type with an id object of
 * signature and token strings.
 */
package com.syvonex.player.core.api.model.user

import com.google.gson.annotations.SerializedName

class AuthSyvonexSdkEntity {

    @SerializedName("included")
    var included: List<Included>? = null

    /**
     * The id key maps to an object, not a scalar, so the JSON must nest signature and token inside
     * it.
     */
    class Id {
        @SerializedName("signature")
        var signature: String? = null

        @SerializedName("token")
        var token: String? = null
    }

    class Included {
        @SerializedName("id")
        var id: Id? = null

        @SerializedName("type")
        var type: String? = null
    }
}
