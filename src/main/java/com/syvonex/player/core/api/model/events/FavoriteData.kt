package com.syvonex.player.core.api.model.events

import y8.Expose
import y8.SerializedName

/**
 * Wraps one nullable value serialized under the key "event".
 */
class FavoriteData(
    @Expose
    @SerializedName("event")
    var event: String?
)
