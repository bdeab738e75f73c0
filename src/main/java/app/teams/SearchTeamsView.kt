/*
 * Receives the displayed team search results, plus the ErrorView callbacks.
 */
package app.teams

import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.team.Team

interface SearchTeamsView : ErrorView {
    fun showTeams(teams: List<Team>)
}
