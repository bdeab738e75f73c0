/*
 * Gson-mapped response holding a type string and a data object with two URL strings, all nullable
 * and defaulting to null.
 */
package com.syvonex.player.core.api.model.scoreboard

import com.google.gson.annotations.SerializedName

class ScoreboardEntity {

    @SerializedName("data")
    var data: Data? = null

    @SerializedName("type")
    var type: String? = null

    class Data {
        @SerializedName("controllerUrl")
        var controllerUrl: String? = null

        @SerializedName("url")
        var url: String? = null

    }
}
