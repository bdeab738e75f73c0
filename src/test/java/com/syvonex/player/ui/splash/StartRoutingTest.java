package com.syvonex.player.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;

import app.policy.PrivacyPolicyStore;
import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.policy.PolicyScreenActivity;
import com.syvonex.player.ui.login.StartActivity;
import com.syvonex.player.ui.login.StartFlow;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import start.AppStart;

/** Splash routing from the launcher: the policy screen on first run, then the start screen or, with a session, navigation. */
@RunWith(RobolectricTestRunner.class)
public class StartRoutingTest {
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
    public void firstRunAcceptStoresConsentAndOpensStartScreen() throws Exception {
        // launch(8) follows started activities for 8 rounds of ten 50 ms looper idles each. It
        // adds rounds while still on the splash with no dialog, for up to 20 seconds.
        Activity policy = AppStart.launch(8);
        assertTrue(policy instanceof PolicyScreenActivity);
        policy.findViewById(R.id.accept).performClick();
        assertTrue(PrivacyPolicyStore.Companion.create(policy).isPrivacyPolicyShown());
        assertTrue(StartFlow.until(policy, StartActivity.class) instanceof StartActivity);
    }

    @Test
    public void firstRunDeclineLeavesWithoutConsent() throws Exception {
        Activity policy = AppStart.launch(8);
        policy.findViewById(R.id.decline).performClick();
        assertTrue(policy.isFinishing());
        // Declining must start nothing, so the app leaves instead of moving on.
        assertNull(shadowOf(policy).getNextStartedActivity());
        assertFalse(PrivacyPolicyStore.Companion.create(policy).isPrivacyPolicyShown());
    }

    @Test
    public void withSessionTheNextStartOpensNavigation() throws Exception {
        StartFlow.loginAsAdmin();
        // Two rounds are enough here because the policy was already settled by the earlier sign-in
        // steps; StartFlow.until then follows the rest of the way.
        assertEquals(NavigationActivity.class, StartFlow.until(AppStart.launch(2), NavigationActivity.class).getClass());
    }

    @Test
    public void sixQuickTapsOnTheLogoOpenAboutOnTheCustomServer() throws Exception {
        Activity start = StartFlow.startScreen();
        for (int tap = 0; tap < 6; tap++) {
            start.findViewById(R.id.logo_image).performClick();
            // Gives queued main-thread work 100 ms after each tap, so the six taps stay close
            // together but still run in order.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Activity about = StartFlow.follow(start, 1);
        assertEquals(AboutActivity.class, about.getClass());
        assertTrue(((RadioButton) about.findViewById(R.id.customServer)).isChecked());
    }
}
