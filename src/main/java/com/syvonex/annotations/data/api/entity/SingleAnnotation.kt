package com.syvonex.annotations.data.api.entity

import y8.c_2

/**
 * createdDate is tagged "createdAt"; startTimePTS is an Int, and every other field is a non-null
 * String.
 */
data class SingleAnnotation(
    @c_2("id") val id: String,
    @c_2("title") val title: String,
    @c_2("targetId") val targetId: String,
    @c_2("targetType") val targetType: String,
    @c_2("streamName") val streamName: String,
    @c_2("videoType") val videoType: String,
    @c_2("startTimePTS") val startTimePTS: Int,
    @c_2("url") val url: String,
    @c_2("createdAt") val createdDate: String,
    @c_2("version") val version: String
)
