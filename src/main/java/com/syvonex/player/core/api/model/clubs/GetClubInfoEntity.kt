package com.syvonex.player.core.api.model.clubs

import y8.c_2

/**
 * Holds a single club. Data stays null until assigned.
 */
class GetClubInfoEntity {
    @c_2("data")
    var data: ClubEntity? = null
}
