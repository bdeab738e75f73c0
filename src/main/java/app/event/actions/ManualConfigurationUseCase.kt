/*
 * Fetches the scoreboard for one event through ScoreboardApi and maps it into a
 * ManualConfigurationLink that carries the scoreboard URL and the controller URL. The schedulers
 * passed in are handed to ApiRequest, and buildObservable returns the mapped stream.
 */
package app.event.actions

import api.ScoreboardApi
import app.error2.ApiRequest
import com.syvonex.player.core.api.model.scoreboard.ScoreboardEntity
import com.syvonex.player.core.presentation.model.ManualConfigurationLink
import rx.Observable
import rx.Scheduler

class ManualConfigurationUseCase(
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    service: ScoreboardApi,
    private val eventId: String
) : ApiRequest<ScoreboardApi>(scheduler, postExecutionThread, service) {

    override fun buildObservable(): Observable<ManualConfigurationLink> {
        return service.getScoreboard(eventId).map { scoreboard ->
            toManualConfigurationLink(scoreboard)
        }
    }

    companion object {
        private fun toManualConfigurationLink(scoreboard: ScoreboardEntity): ManualConfigurationLink {
            return ManualConfigurationLink().apply {
                // When the entity's data is null, both URLs end up null instead of throwing, so
                // callers must handle a link with no addresses.
                scoreboardUrl = scoreboard.data?.url
                controllerUrl = scoreboard.data?.controllerUrl
            }
        }
    }
}
