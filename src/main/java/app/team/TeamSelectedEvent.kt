/*
 * Analytics event for choosing a team from a list; it sends only the shared team properties.
 */
package app.team

import analytics.UserType

class TeamSelectedEvent(teamName: String?,
                        teamId: String?,
                        teamType: UserType?): TeamEvent(teamName, teamId, teamType) {
    override fun getEventName() = "TeamFromList_Selected_UI"
}
