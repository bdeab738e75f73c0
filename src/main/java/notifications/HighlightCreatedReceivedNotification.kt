/*
 * Analytics event for a received highlight-created push, carrying its content id.
 */
package notifications

class HighlightCreatedReceivedNotification(contentId: String) : ContentIdNotification(contentId) {

    override fun getEventName() = "HighlightCreatedPushNotification_Received_SE"

}
