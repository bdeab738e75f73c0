/*
 * Groups typed query parameters, including a limit and an offset that defaults to 0.
 */
package com.syvonex.annotations.data.api.request

import video.quality.VideoQuality

data class GetAllRequestData(
    val targetId: String,
    val targetType: TargetType, // EVENT
    val videoType: VideoType,
    val videoMode: VideoQuality,
    val limit: Int,
    val offset: Int = 0
)
