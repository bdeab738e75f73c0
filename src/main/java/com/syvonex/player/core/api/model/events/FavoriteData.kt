/*
 * Wraps one nullable string under the JSON key "event".
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FavoriteData(
    @Expose
    @SerializedName("event")
    var event: String?
)
