package com.syvonex.player.core.api.model.clubs

import com.syvonex.player.core.api.model.notifications.NotificationEntity
import y8.c_2

class JoinToClubEntity {
    @c_2("data")
    var data: DataEntity? = null

    /**
     * The included items are NotificationEntity objects, which are separate from the membership
     * data.
     */
    @c_2("included")
    var included: List<NotificationEntity>? = null

    class DataEntity {
        @c_2("attributes")
        var attributes: AttributesEntity? = null

        @c_2("id")
        var id: String? = null

        @c_2("type")
        var type: String? = null

        class AttributesEntity {
            /**
             * Status is kept as a raw nullable string, not an enum.
             */
            @c_2("status")
            var status: String? = null
        }
    }
}
