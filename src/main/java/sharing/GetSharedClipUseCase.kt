/*
 * Fetches a shared clip by its token and turns the response into a PersonalClip; the secondary
 * constructor supplies the factory's background and main schedulers.
 */
package sharing

import api.ShareApi
import app.error2.ApiRequest
import app.error2.SchedulersFactory
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import rx.Observable
import rx.Scheduler

class GetSharedClipUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: ShareApi,
    private val clipToken: String
) : ApiRequest<ShareApi>(
    scheduler,
    postExecutionThread,
    service
) {

    constructor(
        schedulersFactory: SchedulersFactory,
        service: ShareApi,
        clipToken: String
    ) : this(
        schedulersFactory.backgroundScheduler(),
        schedulersFactory.mainScheduler(),
        service,
        clipToken
    )

    /**
     * Mapping runs inside the chain for each emitted response, so an exception from the mapper
     * reaches subscribers as an observable error instead of being thrown here.
     */
    override fun buildObservable(): Observable<PersonalClip> =
        service.getSharedClip(clipToken).map { PersonalClipMapper.toPersonalClip(it) }
}
