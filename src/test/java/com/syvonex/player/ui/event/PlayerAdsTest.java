package com.syvonex.player.ui.event;

import static com.syvonex.player.ui.event.EventPlayerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.widget.ImageView;

import app.util.ClipEventPrefs;
import com.google.gson.JsonParser;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.sdk.SyvonexPlayerController;
import com.syvonex.player.ui.event.pre_roll.PlaybackState;
import com.syvonex.player.ui.event.pre_roll.PreRollPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/** The player's logos (the app's info and the club's, from the stand-in's seed) and the event's ads. */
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
        steps.restartWithClub("{\"logo\":\"media/logos/riverside.png\"}");
        PlayerFragment player = (PlayerFragment) steps.openEvent().getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        ImageView logo = player.getView().findViewById(R.id.event_logo);
        await(() -> logo.getDrawable() != null);
    }

    @Test
    public void theEventsFirstAdPlaysAfterTheClubsPreRollAndBeforeTheEvent() throws Exception {
        steps.restartWithClub("{\"preRolls\":{\"live\":\"media/prerolls/sponsor.m3u8\"}}");
        steps.openEvent();
        // the event gets an ad at its start; it is opened again
        steps.server.setAds(steps.eventId, JsonParser.parseString("[{\"id\":\"ad-1\",\"type\":\"ad\",\"attributes\":{\"url\":\""
                + steps.server.baseUrl() + "media/prerolls/ad.m3u8\",\"timeOffset\":0}}]").getAsJsonArray());
        Intent intent = steps.activityController.getIntent();
        steps.activityController.pause().stop().destroy();
        steps.activityController = Robolectric.buildActivity(EventActivity.class, intent).setup();
        await(() -> steps.activityController.get().getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG) != null);
        PlayerFragment player = (PlayerFragment) steps.activityController.get().getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        Field field = PlayerFragment.class.getDeclaredField("adQueue");
        field.setAccessible(true);
        Queue<?> adQueue = (Queue<?>) field.get(player);
        await(() -> PlayerFragment.accessPreRollPlayer(player) != null && !adQueue.isEmpty());

        // laid out (after the player's delayed start), the event's player gets its surface and plays
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        SyvonexPlayerController controller = EventPlayerTest.play(player);
        await(() -> controller.getCurrentPosition() > 0 && PlayerFragment.isPlayerStarted(player));
        // then the ad's and the pre-roll's: the pre-roll holds the event, plays to its end, and the ad plays before the event
        ((SyvonexPlayer) player.getView().findViewById(R.id.adPlayer)).getTextureView().setSurfaceTexture(new SurfaceTexture(0));
        TextureView texture = ((SyvonexPlayer) player.getView().findViewById(R.id.pre_roll_player)).getTextureView();
        texture.setSurfaceTexture(new SurfaceTexture(0));
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), texture.getWidth(), texture.getHeight());
        PreRollPlayer preRoll = PlayerFragment.accessPreRollPlayer(player);
        await(() -> preRoll.getPlaybackState() == PlaybackState.ENDED);
        await(() -> adQueue.isEmpty() && PlayerFragment.adControllerOf(player) != null);
        assertFalse(controller.isPlaying()); // the event waits, paused, while the ad plays
    }
}
