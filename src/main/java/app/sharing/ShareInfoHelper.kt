/*
 * Turns a parsed shared-object response into an Intent that opens the shared event. extractShareId
 * takes the id from a share URL's path, and buildShareIntent handles only sharedObjectId 0 with a
 * GetEventEntity: it maps the entity's data to an Event and picks NavigationActivity or
 * EventActivity based on the event's stream URLs. In every other case the caller's default intent
 * is returned unchanged.
 */
package app.sharing

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.util.ValidationUtils
import com.syvonex.player.core.api.model.events.EventEntity
import com.syvonex.player.core.api.model.events.EventLabelMapper
import com.syvonex.player.core.api.model.events.EventsLabelStatus
import com.syvonex.player.core.api.model.events.GetEventEntity
import com.syvonex.player.core.presentation.model.mapper.EventMapper
import com.syvonex.player.ui.event.EventActivity
import com.syvonex.player.ui.main.NavigationActivity

/*
 * Utility class for share info deep links.
 */
object ShareInfoHelper {
    fun extractShareId(shareUrl: String): String {
        return Uri.parse(shareUrl).pathSegments[1]
    }

    fun buildShareIntent(context: Context, parsedObject: Any, sharedObjectId: Int, defaultIntent: Intent?): Intent? {
        var shareIntent: Intent? = defaultIntent

        // Any other id, or an entity with null data, returns defaultIntent, which may itself be
        // null.
        if (sharedObjectId == 0) {
            // Better to user some adapter, but we have only one object now
            if (parsedObject is GetEventEntity) {
                val eventData: EventEntity? = parsedObject.data
                if (eventData != null) {
                    // attributes must be non-null here, otherwise this throws
                    // NullPointerException.
                    val eventLabelState = EventsLabelStatus.fromString(eventData.attributes!!.status)
                    val eventLabel = EventLabelMapper.fromStatusToEventLabel(eventLabelState)
                    val event = EventMapper.fromServerApiToEvent(eventData, eventLabel)

                    // VOD status passes 1 to the chosen target, and every other status passes 0.
                    val isVOD = eventLabelState == EventsLabelStatus.VOD
                    // show Event Menu if the event has neither an HD nor a panoramic url
                    val showEventMenu = !ValidationUtils.hasVisibleText(event.hdUrl) && !ValidationUtils.hasVisibleText(event.panoUrl)

                    // An event with no visible HD and no visible panoramic URL goes to
                    // NavigationActivity; an event with either one goes to EventActivity.
                    shareIntent = if (showEventMenu) {
                        NavigationActivity.createIntentWithEvent(context, 7, event, if (isVOD) 1 else 0)
                    } else {
                        EventActivity.createDeepLinkIntent(context, event, if (isVOD) 1 else 0, true, 1)
                    }
                }
            } else {
                Log.e("ShareInfoHelper", " Crashed object passed  = $sharedObjectId")
            }
        } else {
            Log.e("ShareInfoHelper", " Unknown sharedObjectId = $sharedObjectId")
        }
        return shareIntent
    }
}
