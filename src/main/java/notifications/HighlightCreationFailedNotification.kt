/*
 * Analytics event for a received highlight-creation-failed push, carrying its content id.
 */
package notifications

class HighlightCreationFailedNotification(contentId: String) : ContentIdNotification(contentId) {

    override fun getEventName() = "HighlightCreationFailedPushNotification_Received_SE"

}
