/*
 * Request that creates a share for one target id; its schedulers are taken from
 * BackgroundSchedulers at construction rather than passed in.
 */
package sharing

import api.ShareApi
import app.error2.ApiRequest
import com.syvonex.player.core.api.model.share.ShareData
import rx.Observable
import schedulers.BackgroundSchedulers

/**
 * Use case creates share id.
 */
class GenerateShareIdUseCase(targetId: String,
                             service: ShareApi) :
        ApiRequest<ShareApi>(
                requestScheduler = BackgroundSchedulers.get(),
                postExecutionThread = BackgroundSchedulers.mainScheduler(),
                service = service) {
    /**
     * Built once per instance with the literal "event" as first argument, so every buildObservable
     * call sends the same data.
     */
    private val shareData = ShareData("event", targetId)

    override fun buildObservable(): Observable<*> = service.createShare(shareData)

}
