/*
 * Records the playing event's type, name, label and source, and the player highlight id and
 * number, as custom keys on the shared FirebaseCrashlytics instance. Each setter overwrites its
 * own key, so a later crash report shows the latest value.
 */
package logging;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * What is being played, kept as crash-report keys so a crash during playback names the event.
 */
public class PlaybackSessionInfo {
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    public void setEventType(String eventType) {
        // String.valueOf turns a null argument into the text "null", so the key is still written.
        crashlytics.setCustomKey("EventType", String.valueOf(eventType));
    }

    public void setEventName(String eventName) {
        crashlytics.setCustomKey("EventName", String.valueOf(eventName));
    }

    public void setEventLabel(String eventLabel) {
        crashlytics.setCustomKey("EventLabel", String.valueOf(eventLabel));
    }

    public void setEventSource(String eventSource) {
        crashlytics.setCustomKey("EventSource", String.valueOf(eventSource));
    }

    public void setPlayerHighlightId(String playerHighlightId) {
        crashlytics.setCustomKey("PlayerHighlightId", String.valueOf(playerHighlightId));
    }

    public void setPlayerNumber(String playerNumber) {
        crashlytics.setCustomKey("PlayerNumber", String.valueOf(playerNumber));
    }
}
