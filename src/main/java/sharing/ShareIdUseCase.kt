package sharing

import api.ShareApi
import app.error2.ApiRequest
import rx.Observable
import schedulers.BackgroundSchedulers

/**
 * Use case adds the current user to a share, opened from a share deep link.
 */
class ShareIdUseCase(service: ShareApi,
                     private val shareId: String) :
        ApiRequest<ShareApi>(
                requestScheduler = BackgroundSchedulers.get(),
                postExecutionThread = BackgroundSchedulers.mainScheduler(),
                service = service) {

    override fun buildObservable(): Observable<*> = service.addShareUsers(shareId)
}
