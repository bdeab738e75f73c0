/*
 * Checks the walkthrough hints against the backend: which hint appears on each screen, that a tap
 * or a handle drag dismisses it, and that the dismissal is remembered. Each test borrows an
 * EventPlayerTest instance for its backend, event id and activity controller, runs its setUp and
 * tearDown, and reuses its static helpers to play, wait and open the tag menu. A hint counts as
 * shown when a visible HintLayout is a direct child of the controls container. Full screen is
 * toggled by clicking the min/max button and then pushing a landscape or portrait configuration
 * through the shared activity controller.
 */
package com.syvonex.player.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import api.CutClipsApi;
import app.dortatia.EditClipDialogFragment;
import app.event.gson.EventGsonProvider;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.events.CutClipData;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.service.ClipDialogTest;
import com.syvonex.player.ui.tag.edit.DoubleSeekBarLayout;
import com.syvonex.player.ui.tag.edit.EditTagControls;
import com.syvonex.player.ui.main.LoggedInStart;
import di.CommonFactory;
import com.syvonex.walkthrough.HintLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The walkthrough hints: shown where their conditions hold (counted in the app's preferences), one per screen. */
@RunWith(RobolectricTestRunner.class)
public class WalkthroughTest {
    /**
     * Helper instance, not a test of its own: it owns the backend server, the event id and the
     * activity controller that every test here and fullScreen use.
     */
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
    public void anAdminIsShownTheAddTagHintOnceThenTheClipHint() throws Exception {
        EventActivity activity = steps.openEvent();
        // the event has no tags yet
        String tagId = EventPlayerTest.tagsApi().getTags(steps.eventId, "public", 0, 50, "hd").toBlocking().first().getData().get(0).getId();
        EventPlayerTest.tagsApi().deleteTag(steps.eventId, tagId).toBlocking().first();
        ViewGroup controls = playInFullScreen(activity);
        HintLayout hint = shownHint(controls);
        assertEquals("Walkthrough add tag title hd", hint.getHint().getText().toString());

        // a tap on the hint takes it away; in this session it isn't shown again, nor another hint in its place
        hint.performClick();
        // A null here means no other hint took the dismissed one's place in the same container.
        assertNull(shownHint(controls));
        // Leaving and re-entering full screen is where a hint would normally appear again, so the
        // second null check proves the dismissal holds for the session.
        fullScreen(activity, false);
        fullScreen(activity, true);
        assertNull(shownHint(controls));

        // the event opened again: the add-tag hint was counted, the clip hint shows instead
        fullScreen(activity, false);
        // The old activity is finished and a new one is built from the same intent, so the event
        // is opened afresh; the controller is replaced before playInFullScreen runs because
        // fullScreen drives configuration changes through steps.activityController.
        activity.finish();
        steps.activityController = Robolectric.buildActivity(EventActivity.class, activity.getIntent()).setup();
        controls = playInFullScreen(steps.activityController.get());
        assertEquals("Walkthrough clip title hd", shownHint(controls).getHint().getText().toString());
    }

    @Test
    public void theTagEditorShowsTheHandlesHintUntilAHandleIsDragged() throws Exception {
        PlayerFragment player = player(steps.openEvent());
        EventPlayerTest.play(player);
        ViewGroup tags = player.getView().findViewById(R.id.progress).findViewById(R.id.tags);
        EventPlayerTest.await(() -> tags.getChildCount() == 1);

        // edit, from a long press on the tag, opens the tag editor, which points at the window's handles
        EventPlayerTest.chooseFromTagMenu(player, tags.getChildAt(0), R.id.edit);
        // The tag editor is taken as the fourth child of the root layout, so this index depends on
        // the order in which the fragment adds its views.
        EditTagControls editor = (EditTagControls) ((ViewGroup) player.getView().findViewById(R.id.root)).getChildAt(3);
        ViewGroup hints = editor.findViewById(R.id.controls_layout);
        EventPlayerTest.await(() -> shownHint(hints) != null);
        assertEquals("Walkthrough handles title", shownHint(hints).getHint().getText().toString());

        // a handle dragged: the hint goes, counted in the app's preferences
        DoubleSeekBarLayout window = editor.getLayout();
        View thumb = window.findViewById(R.id.right_thumb);
        // Touches start at the horizontal centre of the right thumb, at y = 1 inside the seek bar
        // layout.
        float x = thumb.getX() + thumb.getWidth() / 2f;
        // Synthetic down, move, up sequence with event times 0, 10 and 20 ms; the move shifts the
        // thumb right by a tenth of the layout's width and the up ends at the same point.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + window.getWidth() / 10f, 1, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + window.getWidth() / 10f, 1, 0));
        EventPlayerTest.await(() -> shownHint(hints) == null);
        // One drag leaves the handles condition's counter at 1 in the default shared preferences,
        // which is the value the test expects.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(editor.getContext()).getInt("OffsetIndicatorWalkthroughShowedCondition", 0));
    }

    @Test
    public void theClipDialogShowsTheShareHintInFullScreenUntilItIsTapped() throws Exception {
        // Launches the signed-in app with one event whose offset is three hours back (-3 ×
        // 3,600,000 ms = -10,800,000 ms), so the event has already been played.
        Activity main = LoggedInStart.launch(1, -3 * 3_600_000L);
        CommonFactory f = SyvonexApplication.getInstance().getCommonFactory();
        // Builds a CutClipsApi client that carries the signed-in user's access token, so the clip
        // is created as that user.
        CutClipsApi clips = f.getServiceFactory().getRxServiceWithConverter(f.getApiHelper(), CutClipsApi.class,
                f.getTokenStore().getAccessToken(), EventGsonProvider.INSTANCE.selectGson(false));
        String eventId = steps.server.events().get(0).get("id").getAsString();
        String media = steps.server.baseUrl() + "media/events/" + eventId + "/hd.m3u8";
        // The clip is made on the backend for the event's hd stream URL, and its id is what the
        // clip notification is tapped with.
        String clipId = clips.createCloudClip(new CutClipData("Corner kick", eventId, 60_000, 90_000, "hd", media)).toBlocking().first().getId();
        EditClipDialogFragment dialog = ClipDialogTest.tapClipNotification(main, clipId, "Corner kick");

        // the clip's player gets its surface and is ready; the screen turns to landscape
        TextureView texture = ((SyvonexPlayer) dialog.getView().findViewById(R.id.player)).getTextureView();
        // The texture view gets no surface on its own under Robolectric, so one is set and the
        // listener is called by hand; without this the clip's player never gets ready.
        texture.setSurfaceTexture(new SurfaceTexture(0));
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), texture.getWidth(), texture.getHeight());
        // The qualifier switch alone does not reach the fragment, so the dialog is told of the new
        // configuration directly.
        RuntimeEnvironment.setQualifiers("+land");
        dialog.onConfigurationChanged(main.getResources().getConfiguration());
        ViewGroup controls = dialog.getView().findViewById(R.id.controls);
        EventPlayerTest.await(() -> shownHint(controls) != null);
        HintLayout hint = shownHint(controls);
        assertEquals("Walkthrough share your clip", hint.getHint().getText().toString());

        // a tap on the hint takes it away for good: played and paused, the controls come back without it
        hint.performClick();
        // Play hides the controls and pause brings them back; the final null check runs only after
        // they are visible again.
        dialog.getView().findViewById(R.id.play_pause).performClick();
        EventPlayerTest.await(() -> controls.getVisibility() != View.VISIBLE);
        dialog.getView().findViewById(R.id.play_pause).performClick();
        EventPlayerTest.await(() -> controls.getVisibility() == View.VISIBLE);
        assertNull(shownHint(controls));
    }

    /** Plays the opened event until its tags are counted (none), then turns to full screen, where a hint shows. */
    private ViewGroup playInFullScreen(EventActivity activity) throws Exception {
        PlayerFragment player = player(activity);
        EventPlayerTest.play(player);
        // Waits both for the player to start and for the tag count condition to read exactly 0;
        // the hint shown depends on that count.
        EventPlayerTest.await(() -> PlayerFragment.isPlayerStarted(player)
                && Integer.valueOf(0).equals(PlayerFragment.conditionRegistryOf(player).getCondition("TagCountCondition").getValue()));
        ViewGroup controls = player.getView().findViewById(R.id.controls);
        // No hint may show before full screen, so any hint found later is caused by the switch.
        assertNull(shownHint(controls));
        fullScreen(activity, true);
        EventPlayerTest.await(() -> shownHint(controls) != null);
        return controls;
    }

    private void fullScreen(EventActivity activity, boolean on) throws Exception {
        Thread.sleep(1100); // past the click throttle
        // Uses steps.activityController rather than the activity passed in, so that controller
        // must point at the same activity.
        player(activity).getView().findViewById(R.id.min_max).performClick();
        RuntimeEnvironment.setQualifiers(on ? "+land" : "+port");
        steps.activityController.configurationChange();
    }

    private static PlayerFragment player(EventActivity activity) {
        return (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
    }

    /**
     * Searches only direct children and returns the first visible HintLayout; hidden hints and
     * empty containers give null.
     */
    private static HintLayout shownHint(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof HintLayout && child.getVisibility() == View.VISIBLE) return (HintLayout) child;
        }
        return null;
    }
}
