/*
 * Checks both ways the app logs out: the profile menu's logout item confirmed in its dialog, and a
 * restarted backend that no longer knows the session. Each test logs the admin in through
 * StartFlow. assertLoggedOut then follows the app to StartActivity and requires no access token
 * and no user info in Realm. The menu path also requires the push token to be gone.
 */
package com.syvonex.player.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.events3.ClubRepository;
import backend.BackendServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.main.user_profile.UserProfileFragment;
import gcm.token.TokenManager;
import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.AppStart;

/** Logout from the profile menu, and on HTTP 401: session, push token and user data dropped, back to the start screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        StartFlow.newProcess();
        server = AppStart.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logoutFromTheProfileMenuDropsSessionPushTokenAndUser() throws Exception {
        Activity navigation = StartFlow.loginAsAdmin();
        // TokenManager reads the push-token flag from the app's preferences, so this one object
        // shows the flag before and after logout.
        TokenManager pushToken = new TokenManager(SyvonexApplication.getInstance().getCommonFactory().getPreferences());
        // Login must have registered a push token, or the later assertFalse would prove nothing.
        assertTrue(pushToken.isGotToken());
        Thread.sleep(600); // the bottom tabs take one selection per 500 ms
        ((BottomNavigationView) navigation.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.action_feed_my_area);
        FragmentManager fragments = ((FragmentActivity) navigation).getSupportFragmentManager();
        // The profile fragment is added after the tab change is handled, so its tag is polled.
        StartFlow.await(() -> fragments.findFragmentByTag(UserProfileFragment.TAG) != null);
        // Built only to get a MenuItem with id logout_menu; the popup is never shown and the
        // fragment's handler is called directly.
        PopupMenu menu = new PopupMenu(navigation, navigation.findViewById(R.id.toolbar)); // the profile label's popup
        menu.inflate(R.menu.user_profile_label_menu);
        ((UserProfileFragment) fragments.findFragmentByTag(UserProfileFragment.TAG))
                .onMenuItemClick(menu.getMenu().findItem(R.id.logout_menu));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertLoggedOut(navigation);
        assertFalse(pushToken.isGotToken()); // TokenDeleter removed it from the backend
    }

    @Test
    public void unauthorizedSessionLogsOutToTheStartScreen() throws Exception {
        StartFlow.loginAsAdmin();
        // Closes the screens of the first login so none of them keeps working against the server
        // about to stop.
        StartFlow.closeAll();
        server.stop();
        // The app's stored token now names a session this new backend does not have.
        server = AppStart.startBackend(); // a backend that knows no session of this app

        // Launching again makes the app meet the unknown session, which must end on the start
        // screen.
        assertLoggedOut(AppStart.launch(2));
    }

    /** Waits for the logout's background steps to bring up the start screen, then checks what was cleared. */
    private static void assertLoggedOut(Activity screen) throws Exception {
        // until follows started activities for up to 20 s, so anything but a StartActivity coming
        // back fails here.
        assertEquals(StartActivity.class, StartFlow.until(screen, StartActivity.class).getClass());
        assertNull(SyvonexApplication.getInstance().getCommonFactory().getTokenStore().getAccessToken());
        Realm realm = Realm.getDefaultInstance();
        // Logout must also have removed the user from the default Realm.
        assertNull(new ClubRepository(realm).getUserInfo());
        realm.close();
    }
}
