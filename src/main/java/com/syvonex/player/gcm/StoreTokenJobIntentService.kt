/*
 * Stores an FCM token locally and sends it to the backend inside a JobIntentService. onHandleWork
 * reads the previously active token, then takes the new token from the "new_token_received" extra
 * or, if that is empty, asks FirebaseMessaging for it asynchronously. saveToken records the new
 * token through TokenManager, registers it through TestPushApi when the force-add flag and an
 * access token are present, and replaces the old token on the server when there was one. Outcomes
 * are announced by the local broadcast "registrationCompleted", which carries "isReplaceToken"
 * true after a server call.
 */
package com.syvonex.player.gcm

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.JobIntentService
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import api.TestPushApi
import app.util.ValidationUtils
import com.google.firebase.messaging.FirebaseMessaging
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.api.model.user.DeviceToken
import di.CommonFactory
import gcm.token.TokenManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoreTokenJobIntentService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        val commonFactory = SyvonexApplication.getInstance().commonFactory
        val prefs = commonFactory!!.preferences
        val fcmTokenManager = TokenManager(prefs)
        // Read before saveToken stores the new token, so it still holds the previous one that the
        // server must replace.
        val tokenActive = fcmTokenManager.activeToken
        val newToken = intent.getStringExtra(newTokenExtraKey)
        if (ValidationUtils.isEmpty(newToken)) {
            // Only a success listener is attached, and it fires after onHandleWork has returned.
            // If the lookup fails, nothing is saved.
            FirebaseMessaging.getInstance().token
                    .addOnSuccessListener { token ->
                        Log.d("newToken", "New token received")
                        saveToken(token, tokenActive, fcmTokenManager, commonFactory)
                    }
        } else {
            saveToken(newToken!!, tokenActive, fcmTokenManager, commonFactory)
        }
    }

    /**
     * Broadcasts that the token registration has completed.
     */
    private fun broadcastRegistrationCompleted() {
        // Sent without the isReplaceToken extra, which marks a first registration with no earlier
        // token.
        val registrationComplete = Intent("registrationCompleted")

        // Notify interested recipients that registration has completed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete)
    }

    /**
     * Broadcasts that the token registration has completed with a replaced token.
     */
    private fun broadcastTokenReplaced(replaceMessage: String?) {

        // Uses the same action as the first-registration broadcast; receivers tell the two apart
        // only by the isReplaceToken extra.
        val registrationComplete = Intent("registrationCompleted")
        registrationComplete.putExtra("isReplaceToken", true)

        // Notify interested recipients that registration has completed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete)
    }

    /**
     * Stores the new token and sends it to the server, replacing the old one if there is any.
     */
    private fun saveToken(newToken: String, oldToken: String,
                          fcmTokenManager: TokenManager, commonFactory: CommonFactory) {
        try {
            // Stored first, so a later run sees this token as the old one even if the server calls
            // below fail.
            fcmTokenManager.setActiveToken(newToken)
            if (fcmTokenManager.isForceAddToken) {
                // Registration needs a non-blank access token; without one the request is skipped,
                // but the flag is still cleared.
                if (ValidationUtils.hasVisibleText(commonFactory.tokenStore.getAccessToken())) {
                    val webService = commonFactory.serviceFactory
                            .getRxService(commonFactory.apiHelper, TestPushApi::class.java, commonFactory.tokenStore.getAccessToken())
                    val call = webService.registerToken(DeviceToken(newToken, Build.MODEL))
                    call.enqueue(object : Callback<Void> {
                        override fun onFailure(call: Call<Void>?, t: Throwable?) {
                            Log.e(tag, "FCM token registration failed server")
                        }

                        // Retrofit calls onResponse for any HTTP reply, including error statuses,
                        // so every answer from the server is broadcast as a replacement.
                        override fun onResponse(call: Call<Void>?, response: Response<Void>?) {
                            Log.e(tag, "FCM token registered on server")
                            broadcastTokenReplaced("Update Success")
                        }
                    })
                }
                // Cleared whether or not the request was sent or succeeded, so a failed
                // registration is not retried by this flag.
                fcmTokenManager.setForceAddToken(false)
            }
            fcmTokenManager.setGotToken(true)
        } catch (e: Exception) {
            Log.d(tag, "Failed to complete token refresh", e)
            // Any exception while storing or registering marks the token as not obtained. The
            // old-token handling below still runs.
            fcmTokenManager.setGotToken(false)
        }
        // With no earlier token, only the completion broadcast is sent. Otherwise the server is
        // asked to swap the old token for the new one, together with the device model.
        if (ValidationUtils.isEmpty(oldToken)) {
            broadcastRegistrationCompleted()
        } else {
            val webService = commonFactory.serviceFactory
                    .getRxService(commonFactory.apiHelper, TestPushApi::class.java, commonFactory.tokenStore.getAccessToken())
            val call = webService.replaceToken(oldToken, com.syvonex.player.core.api.model.user.DeviceToken(newToken, Build.MODEL))
            call.enqueue(object : Callback<Void> {
                override fun onFailure(call: Call<Void>?, t: Throwable?) {
                    // A failure without a Throwable is only logged, and no broadcast is sent.
                    if (t == null) {
                        Log.e(tag, "saveToken. onFailure. No Exception available")
                    } else {
                        broadcastTokenReplaced(t.localizedMessage)
                    }
                }
                override fun onResponse(call: Call<Void>?, response: Response<Void>?) {
                    broadcastTokenReplaced("Update Success")
                }
            })
        }
    }

    companion object {
        /**
         * JobIntentService requires the same job id on every enqueue for this class.
         */
        val jobId = 1000
        private val tag = StoreTokenJobIntentService::class.java.simpleName
        /**
         * Must match the key GcmMessageHandlerService uses when it enqueues new tokens.
         */
        private var newTokenExtraKey: String = "new_token_received"

        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context, StoreTokenJobIntentService::class.java, jobId, work)
        }
    }
}
