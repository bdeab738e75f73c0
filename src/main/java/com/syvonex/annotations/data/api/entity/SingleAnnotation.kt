/*
 * Gson model of one annotation: its id, title, target, stream and video type, start time, URL,
 * creation time and version.
 */
package com.syvonex.annotations.data.api.entity

import com.google.gson.annotations.SerializedName

/**
 * The property createdDate is read from the JSON key "createdAt".
 */
data class SingleAnnotation(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("targetId") val targetId: String,
    @SerializedName("targetType") val targetType: String,
    @SerializedName("streamName") val streamName: String,
    @SerializedName("videoType") val videoType: String,
    @SerializedName("startTimePTS") val startTimePTS: Int,
    @SerializedName("url") val url: String,
    @SerializedName("createdAt") val createdDate: String,
    @SerializedName("version") val version: String
)
