package errorhandling;

/**
 * Posted on the event bus when the session is no longer valid; open screens close on it.
 */
public class ErrorEvent {
    private final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
