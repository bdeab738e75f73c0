/*
 * Requests a page of teams for a tenant, optionally filtered by a search string, and maps the
 * entity list in the response to presentation Team objects. Limit and offset are passed through as
 * given. Each instance records when it was created, which getCreatedAt returns.
 */
package app.teams2

import api.TeamsApi
import app.error2.ApiRequest
import app.error2.SchedulersFactory
import com.syvonex.player.core.api.model.events.team.GetTeamsEntity
import com.syvonex.player.core.presentation.model.mapper.TeamMapper
import com.syvonex.player.core.presentation.model.team.Team
import rx.Observable
import rx.Scheduler
import java.util.Date

class GetTeamsUseCase(
        service: TeamsApi,
        scheduler: Scheduler,
        postExecutionThread: Scheduler,
        private val limit: Int,
        private val offset: Int,
        private val tenant: String,
        private val search: String?
    ) : ApiRequest<TeamsApi>(scheduler, postExecutionThread, service) {

    constructor(service: TeamsApi,
                schedulersFactory: SchedulersFactory,
                limit: Int,
                offset: Int,
                tenant: String,
                search: String?
                )
            : this(
        service,
        schedulersFactory.backgroundScheduler(),
        schedulersFactory.mainScheduler(),
        limit, offset, tenant, search)

    private val createdAt: Long = Date().time

    /**
     * A null data field produces an empty list instead of an error, and the teams keep the order
     * they had in the response.
     */
    private fun mapToTeams(getTeamsEntity: GetTeamsEntity): List<Team> {
        val teamResult = ArrayList<Team>()
        getTeamsEntity.data?.let {
            for (team in it) {
                val teamDTO = TeamMapper.fromEntity(team)
                teamResult.add(teamDTO)
            }
        }
        return teamResult
    }

    override fun buildObservable(): Observable<List<Team>> {
        // Mapping happens inside map, so an exception from TeamMapper ends the stream with onError
        // rather than being thrown to the caller.
        return this.service.getTeams(limit, offset, tenant, search).
        map {
            getTeamsEntity: GetTeamsEntity ->
                mapToTeams(getTeamsEntity) as List<Team>
            }
    }


    /**
     * Returns the epoch-millisecond time captured once during construction, and this value never
     * changes afterward.
     */
    fun getCreatedAt() = createdAt
}
