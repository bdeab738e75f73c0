/*
 * Reads the stored user from the default Realm through ClubRepository and maps it to a User,
 * closing the Realm afterwards.
 */
package auth.login

import app.error2.UseCase
import app.events3.ClubRepository
import com.syvonex.player.core.presentation.model.User
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper
import io.realm.Realm
import rx.Observable
import schedulers.BackgroundSchedulers

/**
 * Reads the signed-in user stored in Realm; no request is sent.
 */
class UserFetcher : UseCase(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler()) {

    /**
     * The callable body runs on each subscription, not when buildObservable is called.
     */
    override fun buildObservable(): Observable<User> = Observable.fromCallable {
        val realm = Realm.getDefaultInstance()
        try {
            // The mapping finishes before the finally block closes the Realm, so the user is read
            // while the instance is open.
            UserInfoMapper.fromModel(ClubRepository(realm).userInfo)
        } finally {
            realm.close()
        }
    }
}
