/*
 * Taps the Facebook sign-up button on the start screen with a new backend. It expects the app to
 * land on WelcomeScreenFragment, with exactly one backend user whose provider is "facebook" and a
 * Bearer access token stored.
 */
package com.syvonex.player.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import backend.BackendServer;
import com.google.gson.JsonObject;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppStart;

/** Facebook login from the start screen through the Facebook stand-in: a new account is made and welcomed. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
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
    public void facebookLoginCreatesTheAccountAndShowsWelcome() throws Exception {
        Activity start = StartFlow.startScreen();
        StartFlow.runJobs(); // the push token the start screen asked for
        // One follow round lets the looper and the backend calls run before the button is tapped.
        StartFlow.follow(start, 1);
        start.findViewById(R.id.sign_up_with_facebook).performClick();
        // The welcome fragment takes the fragment_placeholder once sign-up has finished, so the
        // test polls for it.
        StartFlow.await(() -> ((FragmentActivity) start).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_placeholder) instanceof WelcomeScreenFragment);

        // Counted by provider, so exactly one proves one account was made by this login and no
        // duplicate.
        int facebookUsers = 0;
        for (JsonObject user : server.users()) {
            if ("facebook".equals(user.getAsJsonObject("attributes").get("provider").getAsString())) {
                facebookUsers++;
            }
        }
        assertEquals(1, facebookUsers);
        assertTrue(SyvonexApplication.getInstance().getCommonFactory().getTokenStore().getAccessToken().startsWith("Bearer "));
        assertTrue(((FragmentActivity) start).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_placeholder) instanceof WelcomeScreenFragment);
    }
}
