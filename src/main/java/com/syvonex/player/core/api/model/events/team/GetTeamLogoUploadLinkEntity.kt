/*
 * Response that carries an upload link for a team logo. Gson fills data with a url and a fileKey.
 */
package com.syvonex.player.core.api.model.events.team

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetTeamLogoUploadLinkEntity {

    @Expose
    @SerializedName("data")
    var data: Data? = null

    /**
     * This class is nested so that the url and fileKey pair is read from inside the JSON "data"
     * object.
     */
    class Data {

        @Expose
        @SerializedName("url")
        var url: String? = null

        @Expose
        @SerializedName("fileKey")
        var fileKey: String? = null
    }
}
