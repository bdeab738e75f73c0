/*
 * Gson wrapper that holds one EventEntity under the "data" key.
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.SerializedName

class CreateUpdateEventEntity {
    @JvmField
    @SerializedName("data")
    var data: EventEntity? = null
}
