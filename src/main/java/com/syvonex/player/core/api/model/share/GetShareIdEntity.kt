package com.syvonex.player.core.api.model.share

import y8.c_2

class GetShareIdEntity {
    /**
     * Null and empty are different cases: null means the key was absent.
     */
    @c_2("data")
    var data: List<ShareEntity>? = null

    @c_2("links")
    var links: Links? = null

    class Links {
        @c_2("pagination")
        var pagination: Pagination? = null

        @c_2("self")
        var self: String? = null

        /**
         * next and prev are typed Any?, so callers must check the runtime type before using them.
         */
        class Pagination {
            @c_2("next")
            var next: Any? = null

            @c_2("prev")
            var prev: Any? = null

        }
    }

}
