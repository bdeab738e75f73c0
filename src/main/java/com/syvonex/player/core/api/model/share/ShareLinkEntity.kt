package com.syvonex.player.core.api.model.share

import y8.c_2

class ShareLinkEntity {

    /**
     * Null when data is absent; sharedLink may also be null separately.
     */
    @c_2("data")
    var data: Data? = null

    class Data {
        @c_2("sharedLink")
        var sharedLink: String? = null
    }
}
