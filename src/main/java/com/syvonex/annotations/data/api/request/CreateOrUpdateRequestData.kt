package com.syvonex.annotations.data.api.request

import y8.c_2

/**
 * videoMode is serialized under the key "streamName". Java callers may omit the trailing nullable
 * fields.
 */
data class CreateOrUpdateRequestData @JvmOverloads constructor(
    @c_2("targetId") val targetId: String,
    @c_2("targetType") val targetType: String,
    @c_2("streamName") val videoMode: String,
    @c_2("videoType") val videoType: String,
    @c_2("startTimePTS") val startTime: Int,
    @c_2("fileKey") var fileKey: String? = null,
    @c_2("version") var version: String? = null,
)
