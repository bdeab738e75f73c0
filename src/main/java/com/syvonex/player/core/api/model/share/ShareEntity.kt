package com.syvonex.player.core.api.model.share

import y8.c_2

/**
 * id and type are top-level, while target and targetId sit under attributes.
 */
class ShareEntity {

    @c_2("attributes")
    var attributes: Attributes? = null

    @c_2("id")
    var id: String? = null

    @c_2("type")
    var type: String? = null

    class Attributes {
        @c_2("target")
        var target: String? = null

        @c_2("targetId")
        var targetId: String? = null

    }

}
