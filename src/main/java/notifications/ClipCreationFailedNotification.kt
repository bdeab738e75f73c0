/*
 * Analytics event for a received clip-creation-failed push, carrying its content id.
 */
package notifications

class ClipCreationFailedNotification(contentId: String) : ContentIdNotification(contentId) {

    override fun getEventName() = "ClipCreationFailedPushNotification_Received_SE"

}
