package com.syvonex.player.ui.login

import login.AuthType

/**
 * One sign-in flow, asked through supportsAuthType which AuthType it handles.
 */
interface LoginExecutor {
    fun startAuth()
    fun finishAuth()
    fun supportsAuthType(authType: AuthType) : Boolean
}
