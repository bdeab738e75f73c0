/*
 * Wraps a single tag found under the response's "data" key.
 */
package com.syvonex.player.core.api.model.events.tag

import com.google.gson.annotations.SerializedName

class TagEntityFull {

    //region FIELDS

    @SerializedName("data")
    var data: TagEntity? = null

    //endregion

}
