package com.syvonex.player.core.api.model.user

import y8.c_2

class AuthSyvonexSdkEntity {

    /**
     * May be null or empty; each entry's id is an object, not a string.
     */
    @c_2("included")
    var included: List<Included>? = null

    class Id {
        @c_2("signature")
        var signature: String? = null

        @c_2("token")
        var token: String? = null
    }

    class Included {
        @c_2("id")
        var id: Id? = null

        @c_2("type")
        var type: String? = null
    }
}
