/*
 * Gson-mapped response whose data key holds one ShareEntity, null when absent.
 */
package com.syvonex.player.core.api.model.share

import com.google.gson.annotations.SerializedName

class GenerateShareIdEntity {

    @SerializedName("data")
    var data: ShareEntity? = null

}
