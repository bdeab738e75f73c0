/*
 * Contract for storing a current access token, a previous access token and a pair of SDK tokens,
 * with getters and setters for each plus clear operations for the current and SDK tokens.
 */
package api

import kotlin.Pair

interface TokenStore {

    fun setAccessToken(token: String?)
    fun getAccessToken(): String?
    fun clearAccessToken()
    fun getPreviousAccessToken(): String?
    fun setPreviousAccessToken(token: String?)

    fun setSdkTokens(validationTokenPair: Pair<String, String>?)
    fun getSdkTokens(): Pair<String, String>?
    fun clearSdkTokens()
}
