/*
 * Analytics event for a clicked clip-created push, carrying its content id.
 */
package notifications

class ClipCreatedClickedNotification(contentId: String) : ContentIdNotification(contentId) {

    override fun getEventName() = "ClipCreatedPushNotification_Clicked_UI"

}
