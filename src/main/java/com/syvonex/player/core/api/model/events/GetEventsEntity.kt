/*
 * Response envelope with a list of EventEntity under "data" and a PaginationEntity under "links";
 * either stays null when its key is absent.
 */
package com.syvonex.player.core.api.model.events

import com.syvonex.player.core.api.model.PaginationEntity
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetEventsEntity {
    @Expose
    @SerializedName("data")
    var data: List<EventEntity>? = null

    @Expose
    @SerializedName("links")
    var links: PaginationEntity? = null
}
