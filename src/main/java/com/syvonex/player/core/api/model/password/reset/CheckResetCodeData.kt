package com.syvonex.player.core.api.model.password.reset

/**
 * The reset code the user typed in, sent for checking.
 */
class CheckResetCodeData(val code: String)
