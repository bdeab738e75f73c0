/*
 * Mutable holder for one cut clip's name, target, stream name, URL and start/end times; createdAt
 * is not a constructor argument and stays null until set.
 */
package com.syvonex.player.core.api.model.events

import java.util.Date

class CutClipData constructor(name: String?, targetId: String?, startTime: Long, endTime: Long, streamName: String?, url: String?) {
    var name: String? = name
    var targetId: String? = targetId
    var startTime: Long = startTime
    var endTime: Long = endTime
    var streamName: String? = streamName
    var url: String? = url
    var createdAt: Date? = null

    companion object {
        const val STREAM_NAME_PANO = "pano"
        const val STREAM_NAME_HD = "hd"
    }
}
