package auth.login

import api.UsersApi
import app.error2.ApiRequest
import app.events3.ClubRepository
import app.model.EventModel2
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper
import io.realm.Realm
import rx.Observable
import schedulers.BackgroundSchedulers

/**
 * Fetches the signed-in user, stores it in Realm and emits the stored model.
 */
class CurrentUserRequest(service: UsersApi) :
    ApiRequest<UsersApi>(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service) {

    override fun buildObservable(): Observable<EventModel2> =
        service.getCurrentUser()
            .map { UserInfoMapper.fromServerApi(it) }
            .doOnNext { user ->
                // Opened and closed on the request thread, which Realm instances are bound to.
                val realm = Realm.getDefaultInstance()
                try {
                    ClubRepository(realm).updateUserInfo(user)
                } finally {
                    realm.close()
                }
            }
}
