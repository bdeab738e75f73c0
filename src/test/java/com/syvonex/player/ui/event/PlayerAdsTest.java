package com.syvonex.player.ui.event;

import static com.syvonex.player.ui.event.EventPlayerTest.await;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.widget.ImageView;

import app.util.ClipEventPrefs;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The player's logos: the app's info, from the stand-in's seed. */
@RunWith(RobolectricTestRunner.class)
public class PlayerAdsTest {
    private final EventPlayerTest steps = new EventPlayerTest();

    @Before
    public void setUp() throws Exception {
        steps.setUp();
    }

    @After
    public void tearDown() {
        steps.tearDown();
    }

    @Test
    public void theAppsLogoIsStoredAtSignInAndShownInThePlayer() throws Exception {
        // the sign-in prepares the app: its info comes with its logo, which the app keeps
        PlayerFragment player = (PlayerFragment) steps.openEvent().getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        Field prefs = ClipEventPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        SharedPreferences stored = (SharedPreferences) prefs.get(ClipEventPrefs.getInstance(SyvonexApplication.getInstance()));
        assertEquals(steps.server.baseUrl() + "media/logos/syvonex.png", stored.getString("app_logo", null));
        // the player loads it into its controls
        ImageView logo = player.getView().findViewById(R.id.application_logo);
        await(() -> logo.getDrawable() != null);
    }
}
