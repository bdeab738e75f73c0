/*
 * Maps one registered cut clip from JSON. Its attributes repeat the name, targetId and createdAt
 * fields of CutClipRegistrationData, and links.self holds the resource's own reference.
 */
package com.syvonex.player.core.api.model.analytics

import com.google.gson.annotations.SerializedName
import java.util.Date

class CutClipRegistrationEntity {

    @SerializedName("attributes")
    var attributes: Attributes? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("links")
    var links: Links? = null

    @SerializedName("type")
    var type: String? = null

    /**
     * As inner classes, Attributes and Links each keep a reference to their enclosing
     * CutClipRegistrationEntity instance.
     */
    inner class Attributes {

        @SerializedName("createdAt")
        var createdAt: Date? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("targetId")
        var targetId: String? = null

    }

    inner class Links {

        @SerializedName("self")
        var self: String? = null

    }
}
