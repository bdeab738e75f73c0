/*
 * Sends a team-creation request through TeamsApi, saves the returned team in a local
 * TeamRepository and emits it mapped to the presentation Team type. ApiRequest holds the service
 * and both schedulers. The secondary constructor takes the background and main schedulers from a
 * SchedulersFactory as the work and post-execution schedulers.
 */
package app.teams2

import api.TeamsApi
import app.error2.ApiRequest
import app.events3.TeamRepository
import com.syvonex.player.core.api.model.events.team.CreateTeamData
import com.syvonex.player.core.api.model.events.team.CreateTeamEntity
import com.syvonex.player.core.presentation.model.mapper.TeamMapper
import com.syvonex.player.core.presentation.model.team.Team
import inject.Provider2
import app.error2.SchedulersFactory
import rx.Observable
import rx.Scheduler

class CreateTeamUseCase(
    service: TeamsApi,
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    private val createTeamData: CreateTeamData,
    private val repoProvider: Provider2<TeamRepository>
) : ApiRequest<TeamsApi>(scheduler, postExecutionThread, service) {

    constructor(service: TeamsApi,
                schedulersFactory: SchedulersFactory,
                createTeamData: CreateTeamData,
                repoProvider: Provider2<TeamRepository>)
            : this( service,
            schedulersFactory.backgroundScheduler(),
            schedulersFactory.mainScheduler(),
        createTeamData, repoProvider)

    /**
     * A fresh repository is obtained for each response and closed in the finally block even if
     * saving throws. A null data field fails the !! assertion, and because this runs inside map,
     * that failure reaches subscribers as an error.
     */
    private fun persistAndMapTeam(teamEntity: CreateTeamEntity): Team{
        val team = teamEntity.data!!
        val repo = repoProvider.get()
        try {
            repo.saveTeam(team)
        } finally {
            repo.close()
        }
        return TeamMapper.fromEntity(team)
    }

    override fun buildObservable(): Observable<Team> {
        return service.createTeam(createTeamData).map { teamResponse: CreateTeamEntity ->
            persistAndMapTeam(teamResponse) }
    }
}
