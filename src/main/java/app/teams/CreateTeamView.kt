/*
 * Callbacks through which team creation reports each created or dropped team by its label.
 */
package app.teams

import app.player.control.ErrorView
import com.syvonex.player.core.presentation.model.team.Team

interface CreateTeamView : ErrorView {
    fun onTeamCreated(team: Team?, label: TeamLabel?)
    fun onContainerRemoved(label: TeamLabel?)
}
