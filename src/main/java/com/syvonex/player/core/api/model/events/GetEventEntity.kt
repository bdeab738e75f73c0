package com.syvonex.player.core.api.model.events

import y8.Expose
import y8.SerializedName

/**
 * Envelope for a single event under "data". Null when the key is absent.
 */
class GetEventEntity {
    @Expose
    @SerializedName("data")
    var data: EventEntity? = null
}
