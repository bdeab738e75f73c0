package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.SerializedName

/**
 * Reply to a highlight publish or unpublish: the updated cut clip under "data".
 */
class ResposeDataEntity {
    @SerializedName("data")
    var data: ClipEntity? = null
}
