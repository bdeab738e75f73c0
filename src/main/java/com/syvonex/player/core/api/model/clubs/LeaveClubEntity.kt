/*
 * Maps a response whose "data" key holds a single UserEntity.
 */
package com.syvonex.player.core.api.model.clubs

import com.syvonex.player.core.api.model.user.UserEntity
import com.google.gson.annotations.SerializedName

class LeaveClubEntity {
    @SerializedName("data")
    var data: UserEntity? = null
}
