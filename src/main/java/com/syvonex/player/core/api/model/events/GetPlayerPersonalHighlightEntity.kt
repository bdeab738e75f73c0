package com.syvonex.player.core.api.model.events

import y8.a_2
import y8.c_2

/**
 * Wraps a list of highlights; data stays null until set, rather than empty.
 */
class GetPlayerPersonalHighlightEntity {

    //region FIELDS
    @c_2("data")
    @a_2
    private var mData: List<PlayerPersonalHighlightEntity>? = null
    //endregion

    //region PROPERTIES
    var data: List<PlayerPersonalHighlightEntity>?
        get() = mData
        set(value) {
            // The data property only forwards to mData, with no copy or check.
            mData = value
        }
    //endregion
}
