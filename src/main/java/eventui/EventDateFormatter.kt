package eventui

import android.text.format.DateUtils
import com.syvonex.player.core.presentation.model.Event
import java.util.concurrent.TimeUnit

/**
 * Builds human friendly event date strings.
 */
object EventDateFormatter {

    /** Appends a relative date for events less than two days away, or the
     *  formatted date otherwise, into [builder] so a caller can add a
     *  separator (" | ") before adding the time string. */
    fun appendEventDate(eventItem: Event, builder: StringBuilder) {
        // Relative date for events less than two days away in either direction
        val timeDiff = System.currentTimeMillis() - eventItem.startDate.time
        // TimeUnit.toDays truncates toward zero, so any gap shorter than 48 hours gives -1, 0 or
        // 1. A negative value means the event is in the future.
        val days: Int = TimeUnit.MILLISECONDS.toDays(timeDiff).toInt()

        if (days < 2 && days > -2) {
            // DAY_IN_MILLIS sets day resolution, giving text such as "Yesterday" or "Tomorrow".
            val date: String = DateUtils.getRelativeTimeSpanString(
                eventItem.startDate.time,
                System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS
            ).toString()
            builder.append(date)
        } else {
            builder.append(eventItem.dateFormatted)
        }
    }

    /** Returns the full "<date> | <time>" string for an event. */
    fun formatEventDateTime(eventItem: Event): String {
        val builder = java.lang.StringBuilder()
        appendEventDate(eventItem, builder)
        // The separator always follows the date, even when the formatted date is empty.
        builder.append(" | ").append(eventItem.timeFormatted)
        return builder.toString()
    }
}
