package com.syvonex.player.core.api.model.share

import y8.c_2

class GenerateShareIdEntity {

    @c_2("data")
    var data: ShareEntity? = null

}
