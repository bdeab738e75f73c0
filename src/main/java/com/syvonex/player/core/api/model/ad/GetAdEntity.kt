package com.syvonex.player.core.api.model.ad

import y8.c_2

/**
 * A null list and an empty list are distinct states here.
 */
class GetAdEntity {
    @c_2("data")
    var data: List<Data>? = null

    class Data {
        @c_2("attributes")
        var attributes: AttributesEntity? = null

        @c_2("id")
        var id: String? = null

        @c_2("type")
        var type: String? = null
    }

    /**
     * The no-argument primary constructor leaves url null and timeOffset at 0.0.
     */
    class AttributesEntity() {
        @c_2("url")
        var url: String? = null

        @c_2("timeOffset")
        var timeOffset: Double = 0.0

        /**
         * Lets code create an instance directly with both values set.
         */
        constructor(url: String, timeOffset: Double) : this() {
            this.url = url
            this.timeOffset = timeOffset
        }
    }
}
