package app.sharing

import android.content.Context
import api.TestPushApi
import app.api.ApiHelper
import app.model.EventModel2
import di.CommonFactory
import gcm.token.TokenManager
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Removes the device's push token from the server when the user leaves, and the signed-in user's
 * data kept in Realm.
 */
object TokenDeleter {

    interface TokenDeleteCallback {
        fun onTokenDeleted(response: Void?)
        fun onServerTokenDeleteFailed()
    }

    /**
     * Asynchronous. On success the local token state is cleared too, so a new token is requested on
     * the next sign-in.
     */
    fun deleteToken(commonFactory: CommonFactory, apiHelper: ApiHelper, authToken: String, notificationToken: String,
                    tokenManager: TokenManager, callback: TokenDeleteCallback) {
        val service = commonFactory.serviceFactory.getService(apiHelper, TestPushApi::class.java, authToken)
        service.deleteToken(notificationToken).enqueue(object : Callback<Void> {
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.isSuccessful) {
                    tokenManager.clearTokenState()
                    callback.onTokenDeleted(response.body())
                } else {
                    callback.onServerTokenDeleteFailed()
                }
            }

            override fun onFailure(call: Call<Void>, t: Throwable) {
                callback.onServerTokenDeleteFailed()
            }
        })
    }

    /**
     * Runs in the caller's Realm and thread.
     */
    fun deleteRealmTokens(context: Context, realm: Realm) {
        realm.executeTransaction { it.delete(EventModel2::class.java) }
    }
}
