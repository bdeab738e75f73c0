/*
 * Requests a team-logo upload link for a given content type from TeamsApi and emits the server's
 * entity unchanged. The schedulers are passed directly or taken from a SchedulersFactory.
 */
package app.teams2

import api.TeamsApi
import app.error2.ApiRequest
import app.error2.SchedulersFactory
import com.syvonex.player.core.api.model.events.team.GetTeamLogoUploadLinkEntity
import rx.Observable
import rx.Scheduler
import java.util.Date

class GetTeamLogoUploadLinkUseCase(
    service: TeamsApi,
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    private val contentType: String
) : ApiRequest<TeamsApi>(scheduler, postExecutionThread, service) {

    /**
     * Construction time in epoch milliseconds, read from the system clock once per instance.
     */
    private val createdAt: Long = Date().time

    constructor(service: TeamsApi,
                schedulersFactory: SchedulersFactory,
                contentType: String
    )
            : this(
        service,
        schedulersFactory.backgroundScheduler(),
        schedulersFactory.mainScheduler(),
        contentType)

    companion object {
    }

    override fun buildObservable(): Observable<GetTeamLogoUploadLinkEntity> =  service.getTeamLogoUploadLink(contentType)

}
