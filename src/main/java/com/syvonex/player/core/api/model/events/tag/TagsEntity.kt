package com.syvonex.player.core.api.model.events.tag

import y8.c_2

/**
 * data starts as an empty mutable list, and its elements may be null.
 */
class TagsEntity {

    //region FIELDS

    @c_2("data")
    var data: MutableList<TagEntity?> = ArrayList()

    @c_2("links")
    var links: PaginationLinksEntity? = null

    //endregion

    //region INNER CLASSES


    class PaginationLinksEntity {

        @c_2("self")
        var self: String? = null

        @c_2("pagination")
        var paginationEntity: PaginationEntity? = null
    }

    /**
     * An inner class holds a reference to its outer TagsEntity and can be created only through an
     * instance of it, unlike the nested PaginationLinksEntity.
     */
    inner class PaginationEntity {

        @c_2("next")
        var next: String? = null

        @c_2("prev")
        var prev: String? = null
    }

    //endregion

}
