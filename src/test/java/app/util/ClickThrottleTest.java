package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The guard the clip and highlight lists put in front of their click handlers. */
public class ClickThrottleTest {

    @Test
    public void secondClickInsideTheWindowIsRefusedAndOneAfterItAllowed() {
        ClickThrottle throttle = new ClickThrottle(1000);
        assertTrue(throttle.isClickAllowed(50_000));
        assertFalse(throttle.isClickAllowed(50_999));
        // A refused click does not restart the window: it still ends 1000 ms after the allowed one.
        assertTrue(throttle.isClickAllowed(51_000));
        assertFalse(throttle.isClickAllowed(51_400));
    }

    @Test
    public void defaultThrottleRefusesAnImmediateDoubleClick() {
        ClickThrottle throttle = new ClickThrottle();
        assertTrue(throttle.isClickAllowed());
        assertFalse(throttle.isClickAllowed());
    }
}
