package com.syvonex.player.core.api.model.events

import y8.c_2

class CameraTypeEntity {

    @c_2("data")
    var data: List<CameraEntity>? = null

    class Camera {
        @c_2("name")
        var name: String? = null

        @c_2("value")
        var value: String? = null
    }

    /**
     * Pairs a sportType with its Camera list; either may be null.
     */
    class CameraEntity {
        @c_2("type")
        var sportType: String? = null

        @c_2("cameras")
        var cameras: List<Camera>? = null
    }
}
