package com.syvonex.player.core.api.model.events

import y8.c_2

class CreateUpdateEventEntity {
    @JvmField
    @c_2("data")
    var data: EventEntity? = null
}
