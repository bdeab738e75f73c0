package com.syvonex.player.core.api.model.error

import y8.c_2

/**
 * Every field here is nullable, so any level of the errors tree may be absent.
 */
class ErrorResponse422Entity {

    @c_2("errors")
    var errors: List<Error>? = null

    class Error {

        @c_2("schemaErrors")
        var schemaErrors: List<SchemaError>? = null

        @c_2("status")
        var status: String? = null

        @c_2("title")
        var title: String? = null

    }

    class SchemaError {

        @c_2("message")
        var message: String? = null

    }

}
