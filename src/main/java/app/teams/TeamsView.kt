/*
 * View contract for showing a team list or an error state.
 */
package app.teams

import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.team.Team

interface TeamsView : ErrorView {
    fun showTeams(teamsLis: List<Team>)
    fun showError()
}
