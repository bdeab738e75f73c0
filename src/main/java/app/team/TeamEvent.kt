/*
 * Base for team analytics events. attachProperties adds the team name, id and type, then returns
 * the same builder so subclasses can chain their own properties.
 */
package app.team

import analytics.BaseMixpanelEvent
import analytics.EventBuilder
import analytics.UserType

abstract class TeamEvent(private val teamName: String?,
                         private val teamId: String?,
                         private val teamType: UserType?): BaseMixpanelEvent() {

    override fun attachProperties(builder: EventBuilder): EventBuilder {
        builder.withProperty("TeamName", teamName)
        builder.withProperty("TeamId", teamId)
        builder.withProperty("TeamType", teamType)

        return builder
    }
}
