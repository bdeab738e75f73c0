package com.syvonex.player.core.api.model.password.reset

/**
 * The address a password reset code is sent to.
 */
class SendEmailForResetData(val email: String)
