/*
 * Maps the reply to joining a club. The data part carries an id, a type and a status string, and
 * included lists related NotificationEntity objects.
 */
package com.syvonex.player.core.api.model.clubs

import com.syvonex.player.core.api.model.notifications.NotificationEntity
import com.google.gson.annotations.SerializedName

class JoinToClubEntity {
    @SerializedName("data")
    var data: DataEntity? = null

    @SerializedName("included")
    var included: List<NotificationEntity>? = null

    class DataEntity {
        @SerializedName("attributes")
        var attributes: AttributesEntity? = null

        @SerializedName("id")
        var id: String? = null

        @SerializedName("type")
        var type: String? = null

        class AttributesEntity {
            @SerializedName("status")
            var status: String? = null
        }
    }
}
