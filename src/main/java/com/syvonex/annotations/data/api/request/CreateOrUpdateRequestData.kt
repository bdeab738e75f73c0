/*
 * Request body that Gson serializes using the explicit @SerializedName keys.
 */
package com.syvonex.annotations.data.api.request

import com.google.gson.annotations.SerializedName

data class CreateOrUpdateRequestData @JvmOverloads constructor(
    @SerializedName("targetId") val targetId: String,
    @SerializedName("targetType") val targetType: String,
    @SerializedName("streamName") val videoMode: String,
    @SerializedName("videoType") val videoType: String,
    @SerializedName("startTimePTS") val startTime: Int,
    @SerializedName("fileKey") var fileKey: String? = null,
    @SerializedName("version") var version: String? = null,
)
