/*
 * Gson target for a list of states: each State carries an id, a type and an Attributes object with
 * isoCode and name.
 */
package com.syvonex.player.core.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StateEntity {
    @SerializedName("data")
    @Expose
    var data: MutableList<State> = mutableListOf()

    inner class Attributes {
        @SerializedName("isoCode")
        @Expose
        var isoCode: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null
    }

    inner class State {
        @SerializedName("attributes")
        @Expose
        var attributes: Attributes? = null

        @SerializedName("id")
        @Expose
        var id: String? = null

        @SerializedName("type")
        @Expose
        var type: String? = null
    }
}
