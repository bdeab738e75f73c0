/*
 * Request that asks the share service to create a shared link for one clip id, running on the
 * schedulers handed to the base request.
 */
package sharing

import api.ShareApi
import app.error2.ApiRequest
import app.error2.SchedulersFactory
import rx.Observable
import rx.Scheduler

class GenerateShareClipLinkUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: ShareApi,
    private val clipId: String
) : ApiRequest<ShareApi>(scheduler, postExecutionThread, service) {

    /**
     * Uses the factory's background scheduler for the request and its main scheduler as the
     * post-execution one.
     */
    constructor(
        schedulersFactory: SchedulersFactory,
        service: ShareApi,
        clipId: String
    ) : this(
        schedulersFactory.backgroundScheduler(),
        schedulersFactory.mainScheduler(),
        service,
        clipId
    )

    override fun buildObservable(): Observable<*> {
        return service.createSharedClipLink(clipId)
    }

}
