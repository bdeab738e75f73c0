package app.util;

import com.syvonex.player.core.presentation.model.Event;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Names for clips cut from an event.
 */
public final class CameraTypeUtils {

    private CameraTypeUtils() {
    }

    /**
     * The event name followed by the clip's start and end offsets, e.g. "Final 1:05-1:35".
     */
    public static String buildClipName(Event event, long startMs, long endMs) {
        return event.getName() + " " + formatOffset(startMs) + "-" + formatOffset(endMs);
    }

    private static String formatOffset(long offsetMs) {
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(offsetMs);
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
