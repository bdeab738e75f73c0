/*
 * Paged notifications response. data holds the notifications, links holds the pagination links and
 * meta holds the listing metadata, each read from its matching JSON key.
 */
package com.syvonex.player.core.api.model.notifications

import com.syvonex.player.core.api.model.PaginationEntity
import com.syvonex.player.core.api.model.events.MetaEntity
import com.google.gson.annotations.SerializedName

class GetNotificationsEntity {

    @SerializedName("data")
    var data: MutableList<NotificationEntity>? = null

    @SerializedName("links")
    var links: PaginationEntity? = null

    @SerializedName("meta")
    var meta: MetaEntity? = null
}
