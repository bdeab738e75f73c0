package analytics

import android.util.Log
import app.events3.EventStore
import app.model.EventModel
import app.util.ClipEventPrefs
import app.util.DownloadTypeHelper
import app.util.ExceptionLogger
import app.util.Preferences
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventLabel
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Shared analytics properties and the reports that are not tied to one screen.
 */
object Analytics {
    private const val TAG = "Analytics"
    private const val KEY_DOWNLOAD_CLUB_NAME = "analytics_download_club_name_"

    /**
     * Kept per download so the finish report can name the club.
     */
    fun saveClubName(prefs: Preferences, clubName: String?, downloadId: Long) {
        prefs.writeString(KEY_DOWNLOAD_CLUB_NAME + downloadId, clubName)
    }

    fun clubName(prefs: Preferences, downloadId: Long): String? = prefs.getString(KEY_DOWNLOAD_CLUB_NAME + downloadId)

    fun downloadStreamType(downloadType: Int): StreamType = streamType(DownloadTypeHelper.toStreamType(downloadType))

    fun streamType(playMode: com.syvonex.player.sdk.StreamType): StreamType = when (playMode) {
        com.syvonex.player.sdk.StreamType.HD -> StreamType.HD
        com.syvonex.player.sdk.StreamType.PANORAMIC -> StreamType.PANO
        com.syvonex.player.sdk.StreamType.HIGHLIGHT -> StreamType.HIGHLIGHT
    }

    /**
     * Adds the stream type of a download to the builder's properties.
     */
    fun buildEventData(playMode: com.syvonex.player.sdk.StreamType?, builder: EventBuilder): JSONObject =
        builder.withProperty("StreamType", playMode?.let { streamType(it).toString() }).build()

    fun eventProperties(exceptionLogger: ExceptionLogger?, event: Event): JSONObject =
        EventBuilder(exceptionLogger)
            .withMainBackendId(event.mainBackEndId)
            .withVideoType(EventStore.streamTypeName(event))
            .build()

    /**
     * A stored download is always played on demand.
     */
    fun eventProperties(exceptionLogger: ExceptionLogger?, model: EventModel): JSONObject =
        EventBuilder(exceptionLogger)
            .withMainBackendId(model.mainBackEndId)
            .withVideoType(PlaybackType.VOD.toString())
            .build()

    fun toEventType(label: EventLabel?): AnalyticsEventType? = when (label) {
        EventLabel.CLIPS, EventLabel.MY_CLIPS, EventLabel.REMOTE_CLIPS -> AnalyticsEventType.CLIP
        EventLabel.PERSONAL_HIGHLIGHT -> AnalyticsEventType.HIGHLIGHT_FROM_TAGS
        EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS -> AnalyticsEventType.HIGHLIGHT_FROM_CLIPS
        else -> null
    }

    /**
     * The property under which the name of content with this label is reported.
     */
    fun nameKey(label: EventLabel?): String = when (toEventType(label)) {
        AnalyticsEventType.CLIP -> "ClipName"
        AnalyticsEventType.HIGHLIGHT_FROM_TAGS, AnalyticsEventType.HIGHLIGHT_FROM_CLIPS -> "HighlightName"
        null -> "EventName"
    }

    /**
     * A failed put is logged and leaves props unchanged.
     */
    fun putProperty(props: JSONObject, key: String, value: Any?) {
        try {
            props.put(key, value)
        } catch (e: JSONException) {
            Log.e(TAG, "Can't put property $key", e)
        }
    }

    /**
     * Reports the clip stored as played last, then forgets it. Times are in milliseconds and sent
     * as whole seconds.
     */
    fun trackClipPlayed(
        mixpanel: MixpanelAPI,
        startTime: Long,
        endTime: Long,
        playedTime: Long,
        prefs: ClipEventPrefs,
        eventName: String?,
        contentId: String?,
        sourceId: String?,
        exceptionLogger: ExceptionLogger?,
        label: EventLabel?,
        playContext: String?,
        playMode: String?
    ) {
        val properties = EventBuilder(exceptionLogger)
            .withEventName(eventName ?: "")
            .withProperty("ContentId", contentId)
            .withProperty("SourceId", sourceId)
            .withProperty("ClipType", toEventType(label)?.typeName)
            .withProperty("StartTime", TimeUnit.MILLISECONDS.toSeconds(startTime))
            .withProperty("EndTime", TimeUnit.MILLISECONDS.toSeconds(endTime))
            .withProperty("PlayedTime", TimeUnit.MILLISECONDS.toSeconds(playedTime))
            .withProperty("PlayContext", playContext)
            .withProperty("PlayMode", playMode)
            .build()
        MixpanelHelper.trackEvent(mixpanel, "ClipPlayed", properties)
        prefs.clearClipEvent()
    }

    /**
     * Incomplete clip data can't be reported; it is dropped.
     */
    fun trackUndefinedClip(prefs: ClipEventPrefs) {
        prefs.clearClipEvent()
    }

    /**
     * The event's type (game, training, ...); "Undefined", and logged, when it has none.
     */
    fun getCategory(exceptionLogger: ExceptionLogger?, event: Event): String =
        event.eventType?.toString() ?: run {
            exceptionLogger?.logToCrashlytics(IllegalStateException("Undefined event category; event = ${event.uniqueId}"))
            "Undefined"
        }

    /**
     * The list the event was opened from; "Undefined", and logged, when it has no label.
     */
    fun getEventSource(exceptionLogger: ExceptionLogger?, event: Event): String =
        event.eventLabel?.value ?: run {
            exceptionLogger?.logToCrashlytics(IllegalStateException("Undefined event source; event = ${event.uniqueId}"))
            "Undefined"
        }

    /**
     * Reports how many seconds each stream was watched in one playback.
     */
    fun trackPlayback(
        mixpanel: MixpanelAPI,
        hdSeconds: Long,
        panoSeconds: Long,
        highlightSeconds: Long,
        prefs: Preferences,
        eventName: String?,
        category: String?,
        videoType: String?,
        exceptionLogger: ExceptionLogger?,
        label: EventLabel?,
        contentId: String?,
        playerNumber: String?
    ) {
        val properties = EventBuilder(exceptionLogger)
            .withProperty(nameKey(label), eventName)
            .withProperty("Category", category)
            .withVideoType(videoType ?: "Undefined")
            .withProperty("HDSeconds", hdSeconds)
            .withProperty("PanoSeconds", panoSeconds)
            .withProperty("HighlightsSeconds", highlightSeconds)
            .withProperty("ClubName", prefs.sessionClubName)
            .withProperty("ContentId", contentId)
            .withProperty("PlayerNumber", playerNumber)
            .build()
        MixpanelHelper.trackEvent(mixpanel, "Playback", properties)
    }
}
