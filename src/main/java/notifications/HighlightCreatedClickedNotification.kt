/*
 * Analytics event for a clicked highlight-created push, carrying its content id.
 */
package notifications

class HighlightCreatedClickedNotification(contentId: String) : ContentIdNotification(contentId) {

    override fun getEventName() = "HighlightCreatedPushNotification_Clicked_UI"

}
