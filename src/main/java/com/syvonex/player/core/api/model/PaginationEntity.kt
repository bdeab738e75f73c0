/*
 * Maps a JSON object whose "pagination" key holds the next and prev page references, each left
 * null when the response omits it.
 */
package com.syvonex.player.core.api.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PaginationEntity {
    @SerializedName("pagination")
    @Expose
    var pagination: PaginationObjEntity? = null

    class PaginationObjEntity {
        @SerializedName("next")
        @Expose
        var next: String? = null

        @SerializedName("prev")
        @Expose
        var prev: String? = null
    }
}
