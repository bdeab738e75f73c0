/*
 * Sends the users API's remove-from-club call for the stored user and club ids as an ApiRequest.
 * The work runs on the IO scheduler and the result is delivered on the main thread.
 */
package requests

import api.UsersApi
import app.error2.ApiRequest
import com.syvonex.player.core.api.model.user.UserEntity
import rx.Observable
import schedulers.BackgroundSchedulers

/**
 * Removes a user from a club; emits the updated user.
 */
class UserDetailsRequest(
    service: UsersApi,
    private val userId: String,
    private val clubId: String
) : ApiRequest<UsersApi>(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service) {

    override fun buildObservable(): Observable<UserEntity> = service.removeUserFromClub(userId, clubId)
}
