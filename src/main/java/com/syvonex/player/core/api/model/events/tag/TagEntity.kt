/*
 * Gson model of one tag resource: its type, its id, and its attributes under the JSON key
 * "attributes".
 */
package com.syvonex.player.core.api.model.events.tag

import com.google.gson.annotations.SerializedName

class TagEntity {

    //region FIELDS

    @SerializedName("type")
    var type: String? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("attributes")
    var attributesEntity: TagAttributes? = null

    //endregion

}
