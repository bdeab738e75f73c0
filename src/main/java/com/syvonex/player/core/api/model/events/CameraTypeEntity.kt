/*
 * Gson mapping that groups cameras by sport: each "data" entry has a type string and its cameras,
 * and each camera is a name and value pair.
 */
package com.syvonex.player.core.api.model.events

import com.google.gson.annotations.SerializedName

class CameraTypeEntity {

    @SerializedName("data")
    var data: List<CameraEntity>? = null

    class Camera {
        @SerializedName("name")
        var name: String? = null

        @SerializedName("value")
        var value: String? = null
    }

    class CameraEntity {
        @SerializedName("type")
        var sportType: String? = null

        @SerializedName("cameras")
        var cameras: List<Camera>? = null
    }
}
