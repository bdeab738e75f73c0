package com.syvonex.player.core.api.model.events.tag

import y8.c_2

/**
 * attributesEntity holds the "attributes" value; all three fields start null.
 */
class TagEntity {

    //region FIELDS

    @c_2("type")
    var type: String? = null

    @c_2("id")
    var id: String? = null

    @c_2("attributes")
    var attributesEntity: TagAttributes? = null

    //endregion

}
