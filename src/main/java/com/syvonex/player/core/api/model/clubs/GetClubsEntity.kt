/*
 * Holds a list of clubs plus paging links, read as links.pagination.next and
 * links.pagination.prev.
 */
package com.syvonex.player.core.api.model.clubs

import com.syvonex.player.core.api.model.PaginationEntity
import com.google.gson.annotations.SerializedName

class GetClubsEntity {
    @SerializedName("links")
    var links: PaginationEntity? = null

    @SerializedName("data")
    var data: MutableList<ClubEntity> = mutableListOf()
}
