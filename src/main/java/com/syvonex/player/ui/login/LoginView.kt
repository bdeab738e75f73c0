/*
 * Contract the login screen offers: tracking the active LoginExecutor, handling returned intents,
 * cancel and reset, and showing or checking an auth type.
 */
package com.syvonex.player.ui.login

import android.content.Intent
import app.login.LoginPresenter

interface LoginView {
    fun isLoginVisible(): Boolean
    fun removeExecutor(executor: LoginExecutor)
    fun getAuthManager(): LoginPresenter
    fun hasPendingAuth() : Boolean
    fun handleIntent(intent : Intent?)
    fun setExecutor(executor: LoginExecutor)
    fun onCancel()
    fun resetAuth()
    fun setToolbarTitle(title: String)
    fun showAuthType(authType : app.login.LoginExecutor)
    fun isAuthTypeAvailable(authType : app.login.LoginExecutor): Boolean
}
