package com.syvonex.player.core.api.model.support

import y8.c_2

class ApiSupportEntity {

    @c_2("data")
    var data: Data? = null

    class Data {
        @c_2("attributes")
        var attributes: Attributes? = null

        @c_2("id")
        var id: String? = null

        @c_2("type")
        var type: String? = null

        /**
         * Both flags are nullable, so an absent value is not the same as false; callers choose a
         * default.
         */
        class Attributes {
            @c_2("isDeprecated")
            var isDeprecated: Boolean? = null

            @c_2("isSupported")
            var isSupported: Boolean? = null


        }
    }
}
