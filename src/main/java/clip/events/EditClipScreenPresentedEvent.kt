/*
 * Event for the clip edit screen being shown, carrying only the base length, type and content id.
 */
package clip.events

class EditClipScreenPresentedEvent(clipLength: Int,
                                   clipType: String,
                                   contentId: String) : EditClipBaseEvent(clipLength, clipType, contentId) {
    override fun getEventName(): String = "DortaTiaScreen_Presented_SE"
}
