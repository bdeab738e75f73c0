package com.syvonex.player.core.api.model.application

import y8.c_2

class AppInfoEntity {
    @c_2("data")
    var data: Data? = null

    class Data {
        @c_2("attributes")
        var attributes: Attributes? = null

        @c_2("id")
        var id: String? = null

        @c_2("type")
        var type: String? = null
    }

    /**
     * isActive is nullable, so unset and false differ. nearestClubsDistance reads 0 when never
     * set.
     */
    class Attributes {
        @c_2("description")
        var description: String? = null

        @c_2("displayName")
        var displayName: String? = null

        @c_2("isActive")
        var isActive: Boolean? = null

        @c_2("logo")
        var logo: String? = null

        @c_2("name")
        var name: String? = null

        @c_2("nearestClubsDistance")
        var nearestClubsDistance: Int = 0
    }
}
