package com.syvonex.player.core.api.model

import y8.a_2
import y8.c_2

/**
 * Wraps a nested pagination object; both cursors stay null until assigned.
 */
class PaginationEntity {
    @c_2("pagination")
    @a_2
    var pagination: PaginationObjEntity? = null

    class PaginationObjEntity {
        @c_2("next")
        @a_2
        var next: String? = null

        @c_2("prev")
        @a_2
        var prev: String? = null
    }
}
