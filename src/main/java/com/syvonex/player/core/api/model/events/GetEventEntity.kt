/*
 * Response envelope whose "data" key holds one EventEntity; data stays null if the key is missing.
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetEventEntity {
    @Expose
    @SerializedName("data")
    var data: EventEntity? = null
}
