/*
 * Gson model of one page of tags: the tags sit under "data" and the paging links under "links",
 * with the next and previous page addresses nested in pagination.
 */
package com.syvonex.player.core.api.model.events.tag

import com.google.gson.annotations.SerializedName

class TagsEntity {

    //region FIELDS

    @SerializedName("data")
    var data: MutableList<TagEntity?> = ArrayList()

    @SerializedName("links")
    var links: PaginationLinksEntity? = null

    //endregion

    //region INNER CLASSES


    class PaginationLinksEntity {

        @SerializedName("self")
        var self: String? = null

        @SerializedName("pagination")
        var paginationEntity: PaginationEntity? = null
    }

    /**
     * Declared inner, so each instance is tied to an enclosing TagsEntity.
     */
    inner class PaginationEntity {

        @SerializedName("next")
        var next: String? = null

        @SerializedName("prev")
        var prev: String? = null
    }

    //endregion

}
