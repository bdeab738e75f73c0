/*
 * Runs email login from the start screen through StartFlow against a new backend. The right
 * password must end on NavigationActivity, with a Bearer token stored and the user's admin clubs
 * saved in Realm. A wrong one must show the invalid-credentials toast, stay on the start screen
 * and store no token.
 */
package com.syvonex.player.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.events3.ClubRepository;
import app.model.Competitor;
import app.model.EventModel2;
import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.main.NavigationActivity;
import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import start.AppStart;

/** Email login from the start screen (LoginEmailFragment → LoginPresenter) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Clears what earlier tests left in singletons and stored data; newProcess must run before
        // the backend starts.
        StartFlow.newProcess();
        server = AppStart.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginStoresTokenLoadsUserAndClubsThenOpensNavigation() throws Exception {
        assertEquals(NavigationActivity.class, StartFlow.loginAsAdmin().getClass());
        assertTrue(SyvonexApplication.getInstance().getCommonFactory().getTokenStore().getAccessToken().startsWith("Bearer "));
        // The realm is closed before the assert, so a failing check leaves no instance open.
        Realm realm = Realm.getDefaultInstance();
        EventModel2 user = new ClubRepository(realm).getUserInfo();
        List<String> adminClubs = new ArrayList<>();
        for (Competitor club : user.getAdminClubs()) {
            adminClubs.add(club.getClubId());
        }
        realm.close();
        // Only club-1 is expected among the user's admin clubs.
        assertEquals(List.of("club-1"), adminClubs);
    }

    @Test
    public void wrongPasswordShowsInvalidCredentialsAndStaysOnStart() throws Exception {
        Activity start = StartFlow.startScreen();
        StartFlow.sendLogin(start, "admin@riverside.test", "wrong-pass");
        String invalid = start.getString(R.string.error_invalid_credentials_message);
        // The error comes back from the backend on another thread, so the toast is polled for.
        StartFlow.await(() -> StartFlow.toastTexts().contains(invalid));

        assertTrue(StartFlow.toastTexts().toString(), StartFlow.toastTexts().contains(invalid));
        // Two rounds of follow start no new activity, so the same start activity comes back.
        assertEquals(start, StartFlow.follow(start, 2));
        assertNull(SyvonexApplication.getInstance().getCommonFactory().getTokenStore().getAccessToken());
    }
}
