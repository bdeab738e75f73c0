package com.syvonex.player.core.api.model.analytics

import y8.c_2
import java.util.Date

/**
 * Every field is nullable and starts null.
 */
class AlleTorRegistrationEntity {

    @c_2("attributes")
    var attributes: Attributes? = null

    @c_2("id")
    var id: String? = null

    @c_2("links")
    var links: Links? = null

    @c_2("type")
    var type: String? = null

    /**
     * Inner classes, so Attributes and Links each need an enclosing AlleTorRegistrationEntity.
     */
    inner class Attributes {

        @c_2("createdAt")
        var createdAt: Date? = null

        @c_2("name")
        var name: String? = null

        @c_2("targetId")
        var targetId: String? = null

    }

    inner class Links {

        @c_2("self")
        var self: String? = null

    }
}
