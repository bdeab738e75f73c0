/*
 * Gson model of a signature: a key string and a URL.
 */
package com.syvonex.annotations.data.api.entity

import com.google.gson.annotations.SerializedName

data class Signature(
    @SerializedName("key") val key: String,
    @SerializedName("url") val url: String
)
