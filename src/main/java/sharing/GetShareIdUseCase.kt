/*
 * Fetches the shares of one target id through the share API, with the work on the IO scheduler and
 * results on the main thread. A null target is passed to the service unchanged.
 */
package sharing

import api.ShareApi
import app.error2.ApiRequest
import rx.Observable
import schedulers.BackgroundSchedulers

/**
 * Use case looks up the shares made for a target.
 */
class GetShareIdUseCase(private val targetId: String,
                        private val target: String?,
                        service: ShareApi) :
        ApiRequest<ShareApi>(
                requestScheduler = BackgroundSchedulers.get(),
                postExecutionThread = BackgroundSchedulers.mainScheduler(),
                service = service) {

    /**
     * The stream is typed Observable<*>, so subscribers must cast the emitted value themselves.
     */
    override fun buildObservable(): Observable<*> = service.getShares(targetId, target)
}
