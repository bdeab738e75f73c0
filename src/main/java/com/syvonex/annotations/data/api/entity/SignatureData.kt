/*
 * Gson envelope mapping JSON "data" to a nullable signature property.
 */
package com.syvonex.annotations.data.api.entity

import com.google.gson.annotations.SerializedName

data class SignatureData(
    @SerializedName("data") val signature: Signature? = null
)
