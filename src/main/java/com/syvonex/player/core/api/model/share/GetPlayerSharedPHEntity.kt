package com.syvonex.player.core.api.model.share

import com.syvonex.player.core.api.model.events.PlayerPersonalHighlightEntity
import y8.a_2
import y8.c_2

class GetPlayerSharedPHEntity {

    /**
     * May be null, so callers must check before reading the highlight.
     */
    @a_2
    @c_2("data")
    var data: PlayerPersonalHighlightEntity? = null

}
