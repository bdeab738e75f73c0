package com.syvonex.player.core.api.model.events

import y8.a_2
import y8.c_2

/**
 * pts is an Int while ts is a Double, and both stay null until set.
 */
class Timestamp {

    //region FIELDS
    @a_2
    @c_2("eventId")
    var eventId: String? = null

    @a_2
    @c_2("pts")
    var pts: Int? = null

    @a_2
    @c_2("streamName")
    var streamName: String? = null

    @a_2
    @c_2("ts")
    var ts: Double? = null

    @a_2
    @c_2("videoType")
    var videoType: String? = null

    //endregion

}
