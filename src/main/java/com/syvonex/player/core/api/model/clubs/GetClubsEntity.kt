package com.syvonex.player.core.api.model.clubs

import com.syvonex.player.core.api.model.PaginationEntity
import y8.c_2

/**
 * Data starts as an empty non-null list. Links may be null.
 */
class GetClubsEntity {
    @c_2("links")
    var links: PaginationEntity? = null

    @c_2("data")
    var data: MutableList<ClubEntity> = mutableListOf()
}
