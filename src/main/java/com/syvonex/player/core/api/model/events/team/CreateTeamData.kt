/*
 * Request body for creating a team; Gson writes name, logo and tenant under JSON keys of the same
 * names.
 */
package com.syvonex.player.core.api.model.events.team

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateTeamData {

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("logo")
    var logo: String? = null

    @Expose
    @SerializedName("tenant")
    var tenant: String? = null
}
