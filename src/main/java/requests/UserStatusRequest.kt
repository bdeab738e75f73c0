package requests

import api.UsersApi
import app.error2.ApiRequest
import retrofit2.HttpException
import rx.Observable
import schedulers.BackgroundSchedulers

/**
 * Approves or rejects a user's pending request to join a club; emits the status that was set
 * ("approve" or "reject").
 */
class UserStatusRequest(
    service: UsersApi,
    private val clubId: String,
    private val userId: String,
    private val status: String
) : ApiRequest<UsersApi>(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service) {

    override fun buildObservable(): Observable<String> = Observable.fromCallable {
        val found = service.getClubRequest(clubId, userId, "pending").execute()
        if (!found.isSuccessful) throw HttpException(found)
        val requestId = found.body()?.data?.firstOrNull()?.id
            ?: throw IllegalStateException("No pending request of user $userId for club $clubId")
        val updated = service.updateClubRequestStatus(clubId, requestId, status).execute()
        if (!updated.isSuccessful) throw HttpException(updated)
        status
    }
}
