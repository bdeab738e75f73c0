package com.syvonex.player.core.api.model.events

import y8.c_2

/**
 * total stays null until set, so callers must not assume zero.
 */
class MetaEntity {

    //region FIELDS
    @c_2("total")
    var total: Int? = null
    //endregion

}
