package com.syvonex.player.core.api.model

import y8.a_2
import y8.c_2

/**
 * Starts with an empty, non-null list, so callers can iterate it without a null check.
 */
class StateEntity {
    @c_2("data")
    @a_2
    var data: MutableList<State> = mutableListOf()

    inner class Attributes {
        @c_2("isoCode")
        @a_2
        var isoCode: String? = null

        @c_2("name")
        @a_2
        var name: String? = null
    }

    /**
     * Inner class, so each State holds a reference to an enclosing StateEntity and can't be built
     * without one.
     */
    inner class State {
        @c_2("attributes")
        @a_2
        var attributes: Attributes? = null

        @c_2("id")
        @a_2
        var id: String? = null

        @c_2("type")
        @a_2
        var type: String? = null
    }
}
