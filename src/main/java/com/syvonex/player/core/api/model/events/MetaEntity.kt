/*
 * Gson model for response metadata that holds an optional "total" count.
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.SerializedName

class MetaEntity {

    //region FIELDS
    @SerializedName("total")
    var total: Int? = null
    //endregion

}
