/*
 * Team list response: data holds the teams and meta holds the listing metadata from the same JSON
 * body.
 */
package com.syvonex.player.core.api.model.events.team

import com.syvonex.player.core.api.model.events.MetaEntity
import com.google.gson.annotations.SerializedName

class GetTeamsEntity {

    @SerializedName("meta")
    var meta: MetaEntity? = null

    @SerializedName("data")
    var data: MutableList<TeamEntity>? = null
}
