/*
 * Request that asks the share service to create a link for one player highlight id, running on the
 * schedulers handed to the base request.
 */
package sharing

import api.ShareApi
import app.error2.ApiRequest
import app.error2.SchedulersFactory
import rx.Observable
import rx.Scheduler

class GenerateSharePlayerHighlightLinkUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: ShareApi,
    private val playerHighlightId: String
) : ApiRequest<ShareApi>(scheduler, postExecutionThread, service) {

    /**
     * The id argument becomes playerHighlightId; the factory's background scheduler runs the
     * request and its main scheduler is the post-execution one.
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
        return service.createPlayerHighlightLink(playerHighlightId)
    }
}
