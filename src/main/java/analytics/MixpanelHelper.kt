/*
 * Builds and sends analytics event payloads. MixpanelHelper maps player SDK stream types to
 * analytics labels and forwards events to the MixpanelAPI, with or without properties.
 * EventBuilder collects properties in one JSONObject through chained with* calls that each return
 * the builder. Every setter catches JSONException, reports it through the optional ExceptionLogger
 * and logs it, so a failed put drops that one property without stopping the chain. build hands
 * back the builder's own JSONObject, so callers finish all with* calls before building.
 */
package analytics

import android.util.Log
import app.util.ExceptionLogger
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONException
import org.json.JSONObject

object MixpanelHelper {

    /**
     * Passes no logger, so an unrecognised type quietly yields "Undefined".
     */
    fun getStreamTypeName(mode: com.syvonex.player.sdk.StreamType?) = getStreamTypeNameOrLog(mode)

    /**
     * Converts the SDK enum to the analytics label, e.g. PANORAMIC gives StreamType.PANO, whose
     * string is "Pano". Null or any other value returns "Undefined" and is reported only when a
     * logger is supplied.
     */
    fun getStreamTypeNameOrLog(mode: com.syvonex.player.sdk.StreamType?, exceptionLogger: ExceptionLogger? = null): String {
        return when(mode) {
            com.syvonex.player.sdk.StreamType.HD -> StreamType.HD.toString()
            com.syvonex.player.sdk.StreamType.PANORAMIC -> StreamType.PANO.toString()
            com.syvonex.player.sdk.StreamType.HIGHLIGHT -> StreamType.HIGHLIGHT.toString()
            else -> {
                exceptionLogger?.logToCrashlytics(java.lang.IllegalStateException("Can't detect StreamType. PlayMode = $mode"))
                "Undefined"
            }
        }
    }

    fun trackEvent(api: MixpanelAPI, event: String, properties: JSONObject?) {
        Log.d("MixPanelHelper", "Track: event:$event. Properties: ${properties?.toString() ?: "NULL"}")
        // Null properties send the bare event with no property object.
        if (properties == null)
            api.track(event)
        else
            api.track(event, properties)
    }
}

    class EventBuilder(private val exceptionLogger: ExceptionLogger?) {
        /**
         * Mutable and publicly exposed; build returns this same instance, so later with* calls
         * still change an object already built.
         */
        val properties = JSONObject()

        /**
         * Starts from a copy of the given properties.
         */
        constructor(exceptionLogger: ExceptionLogger?, props: JSONObject?) : this(exceptionLogger) {
            // Copies each top-level key; opt returns the stored value itself, so nested objects or
            // arrays are shared with props.
            withProperties(props)
        }

        fun withMainBackendId(mainBackendId: String?): EventBuilder {
            try {
                // With org.json, putting a null value removes the key, so a null id leaves
                // MainBackendId out of the event.
                properties.put("MainBackendId", mainBackendId)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel for mainBackendId:$mainBackendId"
                exceptionLogger?.logToCrashlytics(IllegalStateException(errorMessage))
                Log.e("MixPanelHelper", errorMessage)
            }
            return this
        }

        fun withEventName(eventName: String): EventBuilder {
            try {
                properties.put("EventName", eventName)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel for eventName:$eventName"
                exceptionLogger?.logToCrashlytics(IllegalStateException(errorMessage))
                Log.e("MixPanelHelper", errorMessage)
            }
            return this
        }

        fun withDuration(duration:Long): EventBuilder {
            try {
                // Stored as given under "Seconds"; no unit conversion happens here, so callers
                // pass seconds.
                properties.put("Seconds", duration)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel for duration:$duration"
                exceptionLogger?.logToCrashlytics(IllegalStateException(errorMessage))
                Log.e("MixPanelHelper", errorMessage)
            }
            return this
        }

        fun withVideoType(videoType: String): EventBuilder {
            try {
                properties.put("VideoType", videoType)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel for videoType:$videoType"
                exceptionLogger?.logToCrashlytics(IllegalStateException(errorMessage))
                Log.e("MixPanelHelper", errorMessage)
            }
            return this
        }

        /**
         * The second parameter is the value of any property; the error message still labels it
         * eventName.
         */
        fun withProperty(property: String, eventName: Any?): EventBuilder {
            try {
                properties.put(property, eventName)
            } catch (e: JSONException) {
                val errorMessage = "Cant create property for Mixpanel for eventName:$eventName"
                exceptionLogger?.logToCrashlytics(IllegalStateException(errorMessage))
                Log.e("MixPanelHelper", errorMessage)
            }
            return this
        }

        fun withProperties(props: JSONObject?): EventBuilder {
            if (props != null) {
                props.keys().forEach { key ->
                    try {
                        // Each key is caught on its own, so one failing key does not stop the rest
                        // from being copied.
                        properties.put(key, props.opt(key))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        exceptionLogger?.logToCrashlytics(e)
                    }
                }
            }
            return this
        }

        /**
         * A null value is sent as an explicit null when sendNull is true; otherwise the key is left
         * out.
         */
        fun addNullableString(property: String, value: String?, sendNull: Boolean): EventBuilder {
            // E.g. ("Team", null, true) stores JSON null; ("Team", null, false) passes null to
            // put, which removes any existing "Team" key.
            return if (value == null && sendNull) withProperty(property, JSONObject.NULL) else withProperty(property, value)
        }

        fun build(): JSONObject = properties
    }
