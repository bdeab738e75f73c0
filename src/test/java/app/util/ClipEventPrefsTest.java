/*
 * Checks that ClipEventPrefs values outlive the process-wide instance. A reflective reset of the
 * static field stands in for an app restart, and getInstance then builds a new object that has to
 * read what was stored. One test covers the push-token state held through TokenManager. The other
 * covers join-request notification ids grouped per club.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

import gcm.token.TokenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's stored settings survive a new Preferences instance, and removal really removes. */
@RunWith(RobolectricTestRunner.class)
public class ClipEventPrefsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Drops the process-wide instance, as a restart of the app would. */
    @Before
    public void restart() throws Exception {
        // The field is private and static, so reflection is the only way to clear it. Setting it
        // to null makes the next getInstance create a new instance.
        Field instance = ClipEventPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void pushTokenStateIsReadBackAfterRestartAndClearedWithoutTheForceFlag() throws Exception {
        ClipEventPrefs written = ClipEventPrefs.getInstance(app);
        TokenManager tokens = new TokenManager(written);
        tokens.setActiveToken("push-token-1");
        tokens.setGotToken(true);
        tokens.setForceAddToken(true);

        restart();
        ClipEventPrefs reread = ClipEventPrefs.getInstance(app);
        // A different object proves the values below come from stored preferences, not from
        // memory.
        assertNotSame(written, reread);
        TokenManager again = new TokenManager(reread);
        assertEquals("push-token-1", again.getActiveToken());
        assertTrue(again.isGotToken());

        // Clearing resets the token and the got-token flag but leaves the force flag set.
        again.clearTokenState();
        assertEquals("", again.getActiveToken());
        assertFalse(again.isGotToken());
        assertTrue(again.isForceAddToken());
        // The raw key reads null, so the key is removed, not stored as blank. TokenManager reports
        // the missing key as "".
        assertEquals(null, reread.getString("activeToken"));
    }

    @Test
    public void joinRequestNotificationsAreKeptPerClubAndClearedById() throws Exception {
        ClipEventPrefs prefs = ClipEventPrefs.getInstance(app);
        // Ids are ints but read back as strings. Two ids go to club-1 and one to club-2 to show
        // the grouping.
        prefs.saveJoinRequest("club-1", 7);
        prefs.saveJoinRequest("club-1", 8);
        prefs.saveJoinRequest("club-2", 9);

        restart();
        prefs = ClipEventPrefs.getInstance(app);
        assertEquals(new HashSet<>(Arrays.asList("7", "8")), prefs.getNotificationIds("club-1"));

        // Clearing by id alone affects only the club that holds 8; club-2's id 9 stays.
        prefs.clearNotification(8);
        assertEquals(new HashSet<>(Arrays.asList("7")), prefs.getNotificationIds("club-1"));
        assertEquals(new HashSet<>(Arrays.asList("9")), prefs.getNotificationIds("club-2"));

        // Clears a whole club without touching the other.
        prefs.clearNotificationIds("club-1");
        assertTrue(prefs.getNotificationIds("club-1").isEmpty());
        assertEquals(new HashSet<>(Arrays.asList("9")), prefs.getNotificationIds("club-2"));
    }
}
