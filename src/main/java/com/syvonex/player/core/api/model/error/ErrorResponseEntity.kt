package com.syvonex.player.core.api.model.error

import java.util.LinkedList

import y8.a_2
import y8.c_2

class ErrorResponseEntity {
    /**
     * Starts as an empty list rather than null, unlike the nested fields.
     */
    @a_2
    @c_2("errors")
    var errors: LinkedList<ErrorEntity> = LinkedList()

    class ErrorEntity {
        @a_2
        @c_2("title")
        var title: String? = null

        @a_2
        @c_2("status")
        var status: String? = null

        @a_2
        @c_2("details")
        var details: String? = null
    }


}
