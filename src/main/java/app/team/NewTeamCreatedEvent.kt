/*
 * Analytics event for a newly created team. It adds an ImageSource property in front of the shared
 * team properties.
 */
package app.team

import analytics.EventBuilder
import analytics.ImageSource
import analytics.UserType

class NewTeamCreatedEvent(teamName: String?,
                          teamId: String?,
                          teamType: UserType?,
                          private val imageSource: ImageSource? = null): TeamEvent(teamName, teamId, teamType) {
    override fun getEventName() = "NewTeam_Created_SE"

    override fun attachProperties(builder: EventBuilder): EventBuilder {
        // A null imageSource is sent as an explicit null property.
        if (imageSource == null) builder.addNullableString("ImageSource", null, true)
        else builder.withProperty("ImageSource", imageSource)

        // The base class then appends team name, id and type to the same builder.
        return super.attachProperties(builder)
    }
}
