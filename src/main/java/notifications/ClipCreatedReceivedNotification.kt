/*
 * Analytics event for a received clip-created push, carrying its content id.
 */
package notifications

class ClipCreatedReceivedNotification(contentId: String) : ContentIdNotification(contentId) {

    override fun getEventName() = "ClipCreatedPushNotification_Received_SE"

}
