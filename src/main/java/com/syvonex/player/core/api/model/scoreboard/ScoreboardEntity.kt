package com.syvonex.player.core.api.model.scoreboard

import y8.c_2

/**
 * Every field is nullable and defaults to null, so missing keys leave it null.
 */
class ScoreboardEntity {

    @c_2("data")
    var data: Data? = null

    @c_2("type")
    var type: String? = null

    class Data {
        @c_2("controllerUrl")
        var controllerUrl: String? = null

        @c_2("url")
        var url: String? = null

    }
}
