package analytics

import android.util.Log
import app.util.ExceptionLogger
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.syvonex.player.sdk.PlayMode
import org.json.JSONException
import org.json.JSONObject

object MixpanelHelper {

    /**
     * No logger is passed, so null or unmapped modes give "Undefined" without a report.
     */
    fun getStreamTypeName(mode: PlayMode?) = getStreamTypeNameOrLog(mode)

    /**
     * Null or any mode outside these three yields "Undefined", reported only when a logger is
     * given.
     */
    fun getStreamTypeNameOrLog(mode: PlayMode?, exceptionLogger: ExceptionLogger? = null): String {
        return when(mode) {
            PlayMode.HD -> StreamType.HD.toString()
            PlayMode.PANORAMIC -> StreamType.PANO.toString()
            PlayMode.HIGHLIGHT -> StreamType.HIGHLIGHT.toString()
            else -> {
                exceptionLogger?.reportException(java.lang.IllegalStateException("Can't detect StreamType. PlayMode = $mode"))
                "Undefined"
            }
        }
    }

    fun trackEvent(api: MixpanelAPI, event: String, properties: JSONObject?) {
        Log.d("MixPanelHelper", "Track: event:$event. Properties: ${properties?.toString() ?: "NULL"}")
        // Null properties are sent as a bare event instead of with an empty object.
        if (properties == null)
            api.track(event)
        else
            api.track(event, properties)
    }

    /**
     * Each setter logs and swallows JSONException and returns this, so a failed put never breaks
     * the chain.
     */
    class EventBuilder(private val exceptionLogger: ExceptionLogger?) {
        val properties = JSONObject()

        fun withMainBackendId(mainBackendId: String?): EventBuilder {
            try {
                // With org.json, putting a null value removes the key instead of storing null.
                properties.put("MainBackendId", mainBackendId)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel for mainBackendId:$mainBackendId"
                exceptionLogger?.logException(IllegalStateException(errorMessage))
                Log.e("MixPanelHelper", errorMessage)
            }
            return this
        }

        fun withEventName(eventName: String): EventBuilder {
            try {
                properties.put("EventName", eventName)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel for eventName:$eventName"
                exceptionLogger?.logException(IllegalStateException(errorMessage))
                Log.e("MixPanelHelper", errorMessage)
            }
            return this
        }

        fun withDuration(duration:Long): EventBuilder {
            try {
                properties.put("Seconds", duration)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel for duration:$duration"
                exceptionLogger?.logException(IllegalStateException(errorMessage))
                Log.e("MixPanelHelper", errorMessage)
            }
            return this
        }

        fun withVideoType(videoType: String): EventBuilder {
            try {
                properties.put("VideoType", videoType)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel for videoType:$videoType"
                exceptionLogger?.logException(IllegalStateException(errorMessage))
                Log.e("MixPanelHelper", errorMessage)
            }
            return this
        }

        /**
         * The second argument is the value stored under the given key; an existing key is
         * overwritten.
         */
        fun withProperty(property: String, eventName:String): EventBuilder {
            try {
                properties.put(property, eventName)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel for eventName:$eventName"
                exceptionLogger?.logException(IllegalStateException(errorMessage))
                Log.e("MixPanelHelper", errorMessage)
            }
            return this
        }

        fun withProperties(props: JSONObject?): EventBuilder {
            if (props != null) {
                // Copies every key, overwriting keys already present; a null source leaves
                // properties unchanged.
                props.keys().forEach { key ->
                    try {
                        properties.put(key, props.opt(key))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        exceptionLogger?.logException(e)
                    }
                }
            }
            return this
        }
    }
}
