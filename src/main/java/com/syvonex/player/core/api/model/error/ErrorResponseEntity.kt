/*
 * Gson mapping of an error body that lists entries with a title, a status and details. Every field
 * carries @Expose, so a Gson that only maps exposed fields still reads them all.
 */
package com.syvonex.player.core.api.model.error

import java.util.LinkedList

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ErrorResponseEntity {
    @Expose
    @SerializedName("errors")
    var errors: LinkedList<ErrorEntity> = LinkedList()

    class ErrorEntity {
        @Expose
        @SerializedName("title")
        var title: String? = null

        @Expose
        @SerializedName("status")
        var status: String? = null

        @Expose
        @SerializedName("details")
        var details: String? = null
    }


}
