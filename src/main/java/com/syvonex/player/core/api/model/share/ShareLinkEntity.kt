/*
 * Gson-mapped response carrying a single shared link string under data, null when absent.
 */
package com.syvonex.player.core.api.model.share

import com.google.gson.annotations.SerializedName

class ShareLinkEntity {

    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("sharedLink")
        var sharedLink: String? = null
    }
}
