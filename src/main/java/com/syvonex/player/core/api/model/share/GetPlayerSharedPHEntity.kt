/*
 * Gson-mapped response wrapping one PlayerPersonalHighlightEntity under data; @Expose matters only
 * when Gson is built to require it.
 */
package com.syvonex.player.core.api.model.share

import com.syvonex.player.core.api.model.events.PlayerPersonalHighlightEntity
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetPlayerSharedPHEntity {

    @Expose
    @SerializedName("data")
    var data: PlayerPersonalHighlightEntity? = null

}
