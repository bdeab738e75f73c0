/*
 * Fetches a shared player highlight by its token and maps the response's data into a
 * PlayerPersonalHighlight; the secondary constructor supplies the factory's background and main
 * schedulers.
 */
package sharing

import api.ShareApi
import app.error2.ApiRequest
import app.error2.SchedulersFactory
import com.syvonex.player.core.presentation.model.mapper.PlayerPersonalHighlightMapper
import com.syvonex.player.core.presentation.model.player_highlight.PlayerPersonalHighlight
import rx.Observable
import rx.Scheduler

class GetSharedPlayerHighlightUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: ShareApi,
    private val playerHighlightToken: String
) : ApiRequest<ShareApi>(
    scheduler,
    postExecutionThread,
    service
) {

    /**
     * The token argument becomes playerHighlightToken for the request.
     */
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

    override fun buildObservable(): Observable<PlayerPersonalHighlight?> =
        service.getSharedPlayerHighlight(playerHighlightToken).map {
            // When the response's data is null the mapper is skipped and null is emitted, hence
            // the nullable element type; an exception from the mapper becomes an observable error.
            it.data?.let { data ->
                PlayerPersonalHighlightMapper.fromEntityToPersonalHighlight(data)
            }
        }
}
