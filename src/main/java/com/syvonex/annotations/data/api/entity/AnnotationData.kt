/*
 * Gson model wrapping one annotation under the JSON "data" key.
 */
package com.syvonex.annotations.data.api.entity

import com.google.gson.annotations.SerializedName

data class AnnotationData(
    @SerializedName("data") val data: SingleAnnotation
)
