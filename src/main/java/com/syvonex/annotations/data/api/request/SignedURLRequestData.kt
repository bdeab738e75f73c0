package com.syvonex.annotations.data.api.request

import y8.c_2

/**
 * With no arguments, this requests content type "application/json" and type "default".
 */
data class SignedURLRequestData @JvmOverloads constructor(
    @c_2("contentType") val contentType: String = CONTENT_TYPE,
    @c_2("type") val type: String = TARGET_TYPE
) {
    companion object {
        private const val CONTENT_TYPE = "application/json"
        private const val TARGET_TYPE = "default"
    }
}
