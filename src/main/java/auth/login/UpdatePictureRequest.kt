/*
 * Wraps a picture update as an ApiRequest: the URL is put into an UpdatePictureData body and sent
 * through UsersApi.
 */
package auth.login

import api.UsersApi
import app.error2.ApiRequest
import com.syvonex.player.core.api.model.user.UpdatePictureData
import com.syvonex.player.core.api.model.user.UserInfoEntity
import rx.Observable
import schedulers.BackgroundSchedulers

/**
 * Sets the user's picture to the given URL; emits the updated user.
 */
class UpdatePictureRequest(service: UsersApi, private val pictureUrl: String?) :
    ApiRequest<UsersApi>(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service) {

    override fun buildObservable(): Observable<UserInfoEntity> {
        val data = UpdatePictureData()
        data.picture = pictureUrl
        // The service reply is emitted as it comes, with no mapping and nothing written to Realm,
        // unlike CurrentUserRequest.
        return service.updateUserPicture(data)
    }
}
