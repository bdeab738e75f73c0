package com.syvonex.player.ui.event;

import static com.syvonex.player.ui.event.EventPlayerTest.await;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.widget.ImageView;

import app.util.ClipEventPrefs;
import backend.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import start.AppStart;

/** The player's logos: the app's info and the club's, from the stand-in's seed. */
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

    @Test
    public void theClubsLogoShowsInThePlayer() throws Exception {
        restartWithClub("{\"logo\":\"media/logos/riverside.png\"}");
        PlayerFragment player = (PlayerFragment) steps.openEvent().getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        ImageView logo = player.getView().findViewById(R.id.event_logo);
        await(() -> logo.getDrawable() != null);
    }

    /** Starts the stand-in again, its seed's club given more attributes. */
    private void restartWithClub(String attributes) throws Exception {
        steps.server.stop();
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonParser.parseString(attributes).getAsJsonObject().entrySet()
                .forEach(a -> seed.getAsJsonArray("clubs").get(0).getAsJsonObject().add(a.getKey(), a.getValue()));
        File file = File.createTempFile("seed", ".json");
        Files.writeString(file.toPath(), seed.toString());
        System.setProperty("backend.seed", file.getPath());
        steps.server = AppStart.startBackend();
        System.clearProperty("backend.seed");
    }
}
