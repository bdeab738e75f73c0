/*
 * Tests clip cutting and the tags toggle in the event player, reusing EventPlayerTest's setup and
 * helpers. Each test opens the seeded event with steps.openEvent, takes the PlayerFragment and
 * clicks or drags its views. It then polls the backend's cut-clip list through CutClipsApi to
 * check what was made. fullScreenPlayer plays the event past its 60 s tag, goes full screen in
 * landscape, and stores the controller that the recording test reads. Every wait goes through
 * await, which runs the main looper until the condition holds and fails after about ten seconds.
 */
package com.syvonex.player.ui.event;

import static com.syvonex.player.ui.event.EventPlayerTest.await;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import api.CutClipsApi;
import app.dortatia.EditClipDialogFragment;
import app.event.gson.EventGsonProvider;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.events.ClipEntity;
import com.syvonex.player.sdk.SyvonexPlayerController;
import com.syvonex.player.ui.tag.edit.DoubleSeekBarLayout;
import com.syvonex.player.ui.tag.edit.EditTagControls;
import di.CommonFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** A clip cut from the player (the tag editor's cut button, or recorded from the cut-clip button) is made on the stand-in, then named and deleted in the clip dialog; the menu's tags toggle. */
@RunWith(RobolectricTestRunner.class)
public class CutClipTest {
    /**
     * The helper instance holds the backend, activityController and eventId that its own calls
     * set, so setUp must run before openEvent.
     */
    private final EventPlayerTest steps = new EventPlayerTest();
    /**
     * Set only by fullScreenPlayer; a test reading it must call fullScreenPlayer first, or it is
     * null.
     */
    private SyvonexPlayerController controller;

    @Before
    public void setUp() throws Exception {
        // Starts the backend and registers Picasso's provider before any test opens the event.
        steps.setUp();
    }

    @After
    public void tearDown() {
        // Stops the backend this test's setUp started.
        steps.tearDown();
    }

    @Test
    public void aClipCutFromATagIsRenamedThenDeletedInTheClipDialog() throws Exception {
        EventActivity activity = steps.openEvent();
        PlayerFragment player = fullScreenPlayer(activity);
        ViewGroup tags = player.getView().findViewById(R.id.progress).findViewById(R.id.tags);

        // the tag editor's cut button cuts the tag's window: the stand-in makes the clip, the player pulls it and opens the clip dialog
        EventPlayerTest.chooseFromTagMenu(player, tags.getChildAt(0), R.id.edit);
        player.getView().findViewById(R.id.edit_tag_menu_cut_clip).performClick();
        // Built with the access token that openEvent's login stored, the same way clipsApi()
        // builds it.
        CommonFactory f = SyvonexApplication.getInstance().getCommonFactory();
        CutClipsApi clips = f.getServiceFactory().getRxServiceWithConverter(f.getApiHelper(), CutClipsApi.class,
                f.getTokenStore().getAccessToken(), EventGsonProvider.INSTANCE.selectGson(false));
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("save_cut_clip_dialog") != null);
        // Exactly one clip after the first cut; an empty query map is passed.
        assertEquals(1, clips.getCutClips(Map.of()).toBlocking().first().getData().size());
        // The cast relies on the dialog being added under the tag "save_cut_clip_dialog".
        EditClipDialogFragment dialog = (EditClipDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("save_cut_clip_dialog");
        // The dialog's view exists only after the fragment is created, so its inputs are looked up
        // after this wait.
        await(() -> dialog.getView() != null);

        ((EditText) dialog.getView().findViewById(R.id.name_input)).setText("Header goal");
        dialog.getView().findViewById(R.id.action_ok).performClick();
        // The new name is polled for, because it reaches the backend only as the looper runs.
        await(() -> "Header goal".equals(clips.getCutClips(Map.of()).toBlocking().first().getData().get(0).getAttributes().getName()));

        // the editor's window moved, its cut button cuts a second clip; that clip's dialog deletes it, the renamed one stays
        DoubleSeekBarLayout window = ((EditTagControls) ((ViewGroup) player.getView().findViewById(R.id.root)).getChildAt(3)).getLayout();
        // Child 3 of the root is taken to be the tag editor opened above; the cast fails
        // otherwise.
        View thumb = window.findViewById(R.id.right_thumb);
        // x is the right thumb's centre inside the layout; y stays at 1, near the layout's top
        // edge.
        float x = thumb.getX() + thumb.getWidth() / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        // The drag moves a tenth of the layout's width, e.g. 100 px right for a 1000 px wide
        // layout.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + window.getWidth() / 10f, 1, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + window.getWidth() / 10f, 1, 0));
        player.getView().findViewById(R.id.edit_tag_menu_cut_clip).performClick();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The dialog must be a new instance, not the first one, and must have its view, so the
        // second cut's dialog is not mistaken for the first.
        await(() -> fm.findFragmentByTag("save_cut_clip_dialog") instanceof EditClipDialogFragment
                && fm.findFragmentByTag("save_cut_clip_dialog") != dialog && fm.findFragmentByTag("save_cut_clip_dialog").getView() != null);
        assertEquals(2, clips.getCutClips(Map.of()).toBlocking().first().getData().size());
        // Delete asks for confirmation; the latest AlertDialog's positive button confirms it.
        fm.findFragmentByTag("save_cut_clip_dialog").getView().findViewById(R.id.action_delete_clip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> clips.getCutClips(Map.of()).toBlocking().first().getData().size() == 1);
        // The clip left is the renamed one, so the delete removed only the second clip.
        assertEquals("Header goal", clips.getCutClips(Map.of()).toBlocking().first().getData().get(0).getAttributes().getName());
    }

    @Test
    public void thePlayerMenuHidesAndShowsTheTimelineTags() throws Exception {
        EventActivity activity = steps.openEvent();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        EventPlayerTest.play(player);
        View tags = player.getView().findViewById(R.id.progress).findViewById(R.id.tags);

        // the menu opens the player's operations; its "tags" row checked shows the tags, unchecked hides them
        Thread.sleep(1100); // past the click throttle
        // Opens the list of player operations in controls_list.
        player.getView().findViewById(R.id.menu_icon).performClick();
        RecyclerView operations = player.getView().findViewById(R.id.controls_list);
        await(() -> operations.getChildCount() > 0);
        // The first row is taken to be the tags row.
        CheckBox showTags = operations.getChildAt(0).findViewById(R.id.check);
        showTags.performClick();
        // Each click flips the tags; after two clicks they show and a third hides them, whatever
        // the box's first state.
        showTags.performClick();
        assertEquals(View.VISIBLE, tags.getVisibility());
        showTags.performClick();
        assertEquals(View.GONE, tags.getVisibility());
    }

    @Test
    public void aClipRecordedFromTheCutClipButtonIsMadeOnTheStandInAndCloseMakesNone() throws Exception {
        EventActivity activity = steps.openEvent();
        PlayerFragment player = fullScreenPlayer(activity);
        // Views are looked up once; the waits below read their visibility as it changes.
        View view = player.getView(), cutClip = view.findViewById(R.id.menu_cut_clip), record = view.findViewById(R.id.start_stop_recording), close = view.findViewById(R.id.cut_close);

        // 30 s back from the live edge, cut clip prepares a recording; close cancels it
        view.findViewById(R.id.move_backward_30).performClick();
        Thread.sleep(1100); // past the click throttle
        // The cut-clip button shows only after the move away from the live edge.
        await(() -> cutClip.getVisibility() == View.VISIBLE);
        cutClip.performClick();
        await(() -> record.getVisibility() == View.VISIBLE && close.getVisibility() == View.VISIBLE);
        close.performClick();
        // Close hides the recording controls, so cut clip has to be pressed again to record.
        await(() -> close.getVisibility() == View.GONE);

        // cut clip again: start records from where the player stands, stop a few seconds later; the stand-in cuts the clip of those times and the player shows it
        Thread.sleep(1100); // past the click throttle
        await(() -> cutClip.getVisibility() == View.VISIBLE);
        cutClip.performClick();
        await(() -> record.getVisibility() == View.VISIBLE && close.getVisibility() == View.VISIBLE);
        // The first click starts recording; start is read right after, in milliseconds.
        record.performClick();
        long start = controller.getCurrentPosition();
        await(() -> controller.getCurrentPosition() > start + 3_000);
        // The second click stops; end is read right after it.
        record.performClick();
        long end = controller.getCurrentPosition();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("save_cut_clip_dialog") != null);
        List<ClipEntity> made = clipsApi().getCutClips(Map.of()).toBlocking().first().getData();
        assertEquals(1, made.size());
        // Times are compared in seconds with a tolerance of 1, e.g. start 61 500 ms gives 61, so a
        // stored 60 to 62 passes.
        assertEquals(start / 1000, made.get(0).getAttributes().getStartTime(), 1);
        assertEquals(end / 1000, made.get(0).getAttributes().getEndTime(), 1);
    }

    /**
     * Builds the cut-clip API the same way as the first test, with the token stored at login.
     */
    private static CutClipsApi clipsApi() {
        CommonFactory f = SyvonexApplication.getInstance().getCommonFactory();
        return f.getServiceFactory().getRxServiceWithConverter(f.getApiHelper(), CutClipsApi.class,
                f.getTokenStore().getAccessToken(), EventGsonProvider.INSTANCE.selectGson(false));
    }

    /** The event plays past its tag at 60 s; full screen, the device turned to landscape. */
    private PlayerFragment fullScreenPlayer(EventActivity activity) throws Exception {
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        controller = EventPlayerTest.play(player);
        ViewGroup tags = player.getView().findViewById(R.id.progress).findViewById(R.id.tags);
        // Waits for the one seeded tag and a position past 60 000 ms, so playback has passed that
        // tag.
        await(() -> tags.getChildCount() == 1 && controller.getCurrentPosition() > 60_000);
        // min_max asks for landscape; the qualifier and the configuration change then apply it as
        // a device turning would.
        player.getView().findViewById(R.id.min_max).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        steps.activityController.configurationChange();
        // Returns the fragment reference taken before the configuration change.
        return player;
    }
}
