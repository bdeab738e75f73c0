/*
 * Gson model pairing a total count with a nullable annotation list.
 */
package com.syvonex.annotations.data.api.entity

import com.google.gson.annotations.SerializedName

data class AnnotationsResult(
    @SerializedName("total") val total: Int,
    @SerializedName("result") val result: List<SingleAnnotation>? = null
)
