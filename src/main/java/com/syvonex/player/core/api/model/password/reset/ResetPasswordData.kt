/*
 * Password reset payload. Every field is non-null and must be given at construction; only
 * deviceToken can be reassigned afterward.
 */
package com.syvonex.player.core.api.model.password.reset

import com.syvonex.player.core.api.model.user.DeviceToken

class ResetPasswordData(
    val email: String,
    val password: String,
    val repeatPassword: String,
    var deviceToken: DeviceToken
)
