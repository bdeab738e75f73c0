/*
 * Request body whose two fields default to the constants below.
 */
package com.syvonex.annotations.data.api.request

import com.google.gson.annotations.SerializedName

data class SignedURLRequestData @JvmOverloads constructor(
    @SerializedName("contentType") val contentType: String = CONTENT_TYPE,
    @SerializedName("type") val type: String = TARGET_TYPE
) {
    /**
     * These are the values sent as contentType and type when a caller passes no arguments.
     */
    companion object {
        private const val CONTENT_TYPE = "application/json"
        private const val TARGET_TYPE = "default"
    }
}
