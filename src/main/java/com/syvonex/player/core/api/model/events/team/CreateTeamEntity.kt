/*
 * Response to team creation; the created team is read from the JSON "data" object.
 */
package com.syvonex.player.core.api.model.events.team

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateTeamEntity {

    @Expose
    @SerializedName("data")
    var data: TeamEntity? = null
}
