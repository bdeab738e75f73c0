/*
 * Holds two Gson instances that differ only in whether they serialize nulls and hands one out by
 * flag. Both share the same date pattern, DateDeserializer and event serializer. Dates are written
 * with the builder pattern and read back by DateDeserializer, which accepts ISO date-times with or
 * without milliseconds.
 */
package app.event.gson

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.syvonex.player.core.api.model.events.CreateUpdateEventData
import org.joda.time.format.ISODateTimeFormat
import java.lang.reflect.Type
import java.util.Date

object EventGsonProvider {
    private val gson = GsonBuilder()
        .setDateFormat("yyy-MM-dd'T'HH:mm:ssZZZZZ")
        .registerTypeAdapter(Date::class.java, DateDeserializer())
        .registerTypeAdapter(CreateUpdateEventData::class.java, EventDataSerializer())
        .create()

    private val gsonWithNulls = GsonBuilder()
        .setDateFormat("yyy-MM-dd'T'HH:mm:ssZZZZZ")
        .registerTypeAdapter(Date::class.java, DateDeserializer())
        .registerTypeAdapter(CreateUpdateEventData::class.java, EventDataSerializer())
        .serializeNulls()
        .create()

    /**
     * Returns the null-serializing instance, the same as selectGson(true).
     */
    fun getGson(): Gson {
        return selectGson(true)
    }

    fun selectGson(allowNulls: Boolean): Gson {
        return if (allowNulls) {
            gsonWithNulls
        } else {
            gson
        }
    }

    /**
     * First tries the ISO format without milliseconds, then the full ISO format with milliseconds.
     * Each failed parse is logged before the next is tried, and an IllegalStateException is thrown
     * only when both fail.
     */
    class DateDeserializer : JsonDeserializer<Date> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): Date {
            // The element is read as a primitive string, so a JSON object or array fails here
            // before any parsing.
            val stringDate = json.asJsonPrimitive.asString

            var date: Date? = null
            try {
                date = ISODateTimeFormat.dateTimeNoMillis().parseDateTime(stringDate).toDate()
            } catch (e: IllegalArgumentException) {
                Log.d(
                    "CustomGsonConverter",
                    "ISODateTimeFormat.dateTimeNoMillis() error stringDate -> $stringDate"
                )
            }

            if (date != null) return date

            try {
                date = ISODateTimeFormat.dateTime().parseDateTime(stringDate).toDate()
            } catch (e: IllegalArgumentException) {
                Log.d(
                    "CustomGsonConverter",
                    "ISODateTimeFormat.dateTime() error stringDate -> $stringDate"
                )
            }

            if (date != null) return date

            val errorMessage = "Can't parse date; date = $stringDate"
            Log.e("CustomGsonConverter", errorMessage)
            throw IllegalStateException("Can't parse date; stringDate = $stringDate")
        }
    }
}
