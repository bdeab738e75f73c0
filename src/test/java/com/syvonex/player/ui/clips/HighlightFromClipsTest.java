/*
 * Builds a highlight from two cut clips through the screens. The "start now" view in my clips
 * launches HighlightActivity, which is built by hand from the recorded intent. Two clip cards are
 * picked in order, a name and sound are set, and a second press of Next saves the highlight. The
 * result is checked on the server by its name, its type and the ordered ids of its clips.
 */
package com.syvonex.player.ui.clips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.clips.ClipsListFragment;
import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.core.api.model.events.ClipEntity;
import com.syvonex.player.ui.event.HighlightSettingsLayout;
import com.syvonex.player.ui.highlight.clip.HighlightActivity;
import com.syvonex.player.ui.main.LoggedInStart;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import start.AppStart;

/** A highlight from two clips: the start-now row of my clips opens the picker, two clips, a name, sound; the stand-in gets it. */
@RunWith(RobolectricTestRunner.class)
public class HighlightFromClipsTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aHighlightIsMadeFromTwoClips() throws Exception {
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(1, -7_200_000L);
        String first = MyClipsTest.cutClip(server, "Save");
        // Ids are kept in creation order; the final assert expects the highlight's clips in this
        // same order.
        String second = MyClipsTest.cutClip(server, "Goal");
        ClipsListFragment clips = MyClipsTest.myClips(activity, "Goal");
        // Waited for because the row appears only after the list has loaded.
        LoggedInStart.await(() -> clips.getView().findViewById(R.id.start_now) != null);
        clips.getView().findViewById(R.id.start_now).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HighlightActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric records the intent without starting it, so the picker is built from it;
        // setup runs create, start and resume.
        HighlightActivity picker = Robolectric.buildActivity(HighlightActivity.class, next).setup().get();
        View grid = picker.findViewById(R.id.clips);
        LoggedInStart.await(() -> AppStart.texts(grid, new ArrayList<>()).containsAll(List.of("Save", "Goal")));
        // Tapping Save before Goal sets the order the server is expected to store.
        MyClipsTest.card(grid, "Save").performClick();
        MyClipsTest.card(grid, "Goal").performClick();
        picker.findViewById(R.id.button_next).performClick();
        HighlightSettingsLayout settings = picker.findViewById(R.id.highlight_settings);
        // Alpha 1 means the settings layout is fully shown; its fields are filled only after that.
        LoggedInStart.await(() -> settings.getAlpha() == 1f);
        settings.nameInput.setText("Best of");
        settings.switchSound.setChecked(true);
        picker.findViewById(R.id.button_next).performClick();

        // The picker finishing is taken as the sign that the save has gone out.
        LoggedInStart.await(picker::isFinishing);
        // orElseThrow fails the test if no clip on the server has the name.
        ClipEntity highlight = MyClipsTest.clipsApi().getCutClips(Map.of()).toBlocking().first().getData().stream()
                .filter(c -> "Best of".equals(c.getAttributes().getName())).findFirst().orElseThrow();
        assertEquals("highlightFromClips", highlight.getAttributes().getClipType());
        assertEquals(List.of(first, second), highlight.getAttributes().getTarget().getClips());
    }
}
