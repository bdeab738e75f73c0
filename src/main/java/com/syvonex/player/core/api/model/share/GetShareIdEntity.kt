/*
 * Gson-mapped list response in which data holds ShareEntity items and links carries a self string
 * plus pagination.
 */
package com.syvonex.player.core.api.model.share

import com.google.gson.annotations.SerializedName

class GetShareIdEntity {
    @SerializedName("data")
    var data: List<ShareEntity>? = null

    @SerializedName("links")
    var links: Links? = null

    class Links {
        @SerializedName("pagination")
        var pagination: Pagination? = null

        @SerializedName("self")
        var self: String? = null

        /**
         * Typed Any, so Gson fills next and prev with whatever JSON value arrives: a string, a
         * Double, a map or null.
         */
        class Pagination {
            @SerializedName("next")
            var next: Any? = null

            @SerializedName("prev")
            var prev: Any? = null

        }
    }

}
