package com.syvonex.player.core.api.model.events.tag

import y8.c_2

/**
 * data stays null until set.
 */
class TagEntityFull {

    //region FIELDS

    @c_2("data")
    var data: TagEntity? = null

    //endregion

}
