/*
 * Wraps the "data" array of personal highlights; Gson fills the private mData field, and the data
 * property only reads and writes that field.
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetPlayerPersonalHighlightEntity {

    //region FIELDS
    @SerializedName("data")
    @Expose
    private var mData: List<PlayerPersonalHighlightEntity>? = null
    //endregion

    //region PROPERTIES
    var data: List<PlayerPersonalHighlightEntity>?
        get() = mData
        set(value) {
            mData = value
        }
    //endregion
}
