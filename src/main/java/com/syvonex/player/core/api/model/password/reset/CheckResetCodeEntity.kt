/*
 * Response to a reset-code check; the user is read from the JSON "data" object.
 */
package com.syvonex.player.core.api.model.password.reset

import com.syvonex.player.core.api.model.user.UserEntity
import com.google.gson.annotations.SerializedName

class CheckResetCodeEntity {

    @SerializedName("data")
    var data: UserEntity? = null
}
