package com.syvonex.player

import android.util.Log
import api.TokenStore
import app.sharing.TokenDeleter

/**
 * Clears the stored access token once the server token is deleted.
 */
class TokenDeletionCallback(private val accessToken: TokenStore) : TokenDeleter.TokenDeleteCallback {

    override fun onTokenDeleted(aVoid: Void?) {
        Log.d("LogoutService", "onTokenDeleted")
        accessToken.clearAccessToken()
    }

    /**
     * Only logs, so the stored access token is kept. The logout path clears it either way.
     */
    override fun onServerTokenDeleteFailed() {
        Log.d("LogoutService", "onServerTokenDeleteFailed")
    }
}
