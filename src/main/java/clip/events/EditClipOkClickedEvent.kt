/*
 * Event for confirming the clip edit screen, adding the chosen clip name and whether it changed to
 * the base length, type and content id.
 */
package clip.events

import analytics.EventBuilder

class EditClipOkClickedEvent(private val clipName: String, private val nameChanged: Boolean,
                             clipLength: Int,
                             clipType: String,
                             contentId: String) : EditClipBaseEvent(clipLength, clipType, contentId) {
    override fun getEventName(): String = "DortaTiaOK_Clicked_UI"

    override fun attachProperties(builder: EventBuilder): EventBuilder {
        builder.withProperty("ClipName", clipName)
        // Unlike ClipLength, this flag is passed as a Boolean, not converted to a string.
        builder.withProperty("NameChanged", nameChanged)

        return super.attachProperties(builder)
    }
}
