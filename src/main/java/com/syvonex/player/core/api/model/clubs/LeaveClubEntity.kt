package com.syvonex.player.core.api.model.clubs

import com.syvonex.player.core.api.model.user.UserEntity
import y8.c_2

/**
 * The payload is a UserEntity rather than a club object.
 */
class LeaveClubEntity {
    @c_2("data")
    var data: UserEntity? = null
}
