/*
 * Gson mapping of an error body whose "errors" array holds a status, a title and a list of schema
 * error messages; every field stays null when absent.
 */
package com.syvonex.player.core.api.model.error

import com.google.gson.annotations.SerializedName

class ErrorResponse422Entity {

    @SerializedName("errors")
    var errors: List<Error>? = null

    class Error {

        @SerializedName("schemaErrors")
        var schemaErrors: List<SchemaError>? = null

        @SerializedName("status")
        var status: String? = null

        @SerializedName("title")
        var title: String? = null

    }

    class SchemaError {

        @SerializedName("message")
        var message: String? = null

    }

}
