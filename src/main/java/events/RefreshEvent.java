package events;

/**
 * Posted on the event bus to show (true) or hide (false) the floating action button.
 */
public class RefreshEvent {
    private final boolean fabEnabled;

    public RefreshEvent(boolean fabEnabled) {
        this.fabEnabled = fabEnabled;
    }

    public boolean isFabEnabled() {
        return fabEnabled;
    }
}
