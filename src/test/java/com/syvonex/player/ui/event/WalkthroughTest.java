package com.syvonex.player.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;

import com.syvonex.player.R;
import com.syvonex.walkthrough.HintLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The walkthrough hints: shown where their conditions hold (counted in the app's preferences), one per screen. */
@RunWith(RobolectricTestRunner.class)
public class WalkthroughTest {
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
    public void theAddTagHintShowsAnAdminAnUntaggedEventInFullScreenOnce() throws Exception {
        EventActivity activity = steps.openEvent();
        // the event has no tags yet
        String tagId = EventPlayerTest.tagsApi().getTags(steps.eventId, "public", 0, 50, "hd").toBlocking().first().getData().get(0).getId();
        EventPlayerTest.tagsApi().deleteTag(steps.eventId, tagId).toBlocking().first();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        EventPlayerTest.play(player);
        // it plays, and the tags loaded from the stand-in are counted: none
        EventPlayerTest.await(() -> PlayerFragment.isPlayerStarted(player)
                && Integer.valueOf(0).equals(PlayerFragment.conditionRegistryOf(player).getCondition("TagCountCondition").getValue()));
        ViewGroup controls = player.getView().findViewById(R.id.controls);
        assertNull(shownHint(controls));

        fullScreen(player, true);
        EventPlayerTest.await(() -> shownHint(controls) != null);
        HintLayout hint = shownHint(controls);
        assertEquals("Walkthrough add tag title hd", hint.getHint().getText().toString());

        // a tap on the hint takes it away; it isn't shown again, nor another hint in its place
        hint.performClick();
        assertNull(shownHint(controls));
        fullScreen(player, false);
        fullScreen(player, true);
        assertNull(shownHint(controls));
    }

    private void fullScreen(PlayerFragment player, boolean on) throws Exception {
        Thread.sleep(1100); // past the click throttle
        player.getView().findViewById(R.id.min_max).performClick();
        RuntimeEnvironment.setQualifiers(on ? "+land" : "+port");
        steps.activityController.configurationChange();
        EventPlayerTest.await(() -> true);
    }

    private static HintLayout shownHint(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof HintLayout && child.getVisibility() == View.VISIBLE) return (HintLayout) child;
        }
        return null;
    }
}
