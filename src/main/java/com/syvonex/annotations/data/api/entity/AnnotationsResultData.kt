/*
 * Gson envelope holding an annotations result under "data", nullable.
 */
package com.syvonex.annotations.data.api.entity

import com.google.gson.annotations.SerializedName

data class AnnotationsResultData(
    @SerializedName("data") val data: AnnotationsResult? = null
)
