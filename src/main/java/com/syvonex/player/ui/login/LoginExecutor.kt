/*
 * Contract for one login flow that starts and finishes authentication.
 */
package com.syvonex.player.ui.login


interface LoginExecutor {
    fun startAuth()
    fun finishAuth()
    fun supportsAuthType(authType: app.login.LoginExecutor) : Boolean
}
