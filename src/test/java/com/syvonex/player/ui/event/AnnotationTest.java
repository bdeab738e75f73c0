package com.syvonex.player.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.network.ServiceFactory;
import com.syvonex.annotations.data.api.AnnotationsRequests;
import com.syvonex.annotations.data.api.entity.SingleAnnotation;
import com.syvonex.annotations.data.api.request.VideoType;
import com.syvonex.annotations.presentation.ui.SurfaceAnnotationsView;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.sdk.SyvonexPlayerController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import start.AppStart;
import video.quality.VideoQuality;

/** Annotations in the event player: paused, an arrow is drawn through the player's menu and saved; playback shows it again. */
@RunWith(RobolectricTestRunner.class)
public class AnnotationTest {
    private final EventPlayerTest player = new EventPlayerTest();

    @Before
    public void setUp() throws Exception {
        player.setUp();
    }

    @After
    public void tearDown() {
        player.tearDown();
    }

    @Test
    public void aDrawnArrowIsSavedAndPlaysBack() throws Exception {
        player.label = "vodMy";
        EventActivity activity = player.openEvent();
        PlayerFragment fragment = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        View view = fragment.getView();
        SyvonexPlayerController controller = EventPlayerTest.play(fragment);
        EventPlayerTest.await(() -> controller.getCurrentPosition() > 3_000);
        int time = drawArrowAndSave(activity, view, controller);

        // saved, the player is closed at once: the annotations it reloads then reach no screen, and the app lives on
        EventPlayerTest.await(() -> view.findViewById(R.id.annotation_menu_root).getVisibility() != View.VISIBLE);
        player.activityController.pause().stop().destroy();

        // the stand-in holds the annotation at the paused time, and its uploaded drawing
        AnnotationsRequests api = new ServiceFactory(SyvonexApplication.getInstance())
                .createService(AnnotationsRequests.class, null, true, true);
        List<SingleAnnotation> stored = api.getAnnotations(player.eventId, VideoType.VOD, VideoQuality.HD, 10).execute().body().getData().getResult();
        assertEquals(1, stored.size());
        assertTrue(Math.abs(stored.get(0).getStartTimePTS() - time) < 100);
        assertEquals("ARROW", api.downloadAnnotation(stored.get(0).getUrl()).execute().body().getDrawables().get(0).getType().name());

        // the event opened again plays it back: at its time the arrow is drawn on the surface
        EventActivity again = Robolectric.buildActivity(EventActivity.class, activity.getIntent()).setup().get();
        EventPlayerTest.await(() -> again.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG) != null);
        PlayerFragment replay = (PlayerFragment) again.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        SurfaceAnnotationsView shown = replay.getView().findViewById(R.id.surface_annotations);
        SyvonexPlayerController playing = EventPlayerTest.play(replay);
        EventPlayerTest.await(() -> shown.getVisibility() == View.VISIBLE && shown.getShapeLayers().size() == 1);
        assertTrue(playing.getCurrentPosition() >= time - 100);
    }

    @Test
    public void afterSavingThePlayerStaysAtTheAnnotationsTime() throws Exception {
        player.label = "vodMy";
        EventActivity activity = player.openEvent();
        PlayerFragment fragment = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        View view = fragment.getView();
        SyvonexPlayerController controller = EventPlayerTest.play(fragment);
        EventPlayerTest.await(() -> controller.getCurrentPosition() > 3_000);
        int time = drawArrowAndSave(activity, view, controller);

        // the player stays open: the saved annotation is reloaded, the loading indicator goes away, and the player is still at the annotation's time
        EventPlayerTest.await(() -> view.findViewById(R.id.annotation_menu_root).getVisibility() != View.VISIBLE
                && view.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        assertTrue("position " + controller.getCurrentPosition() + ", annotation at " + time,
                Math.abs(controller.getCurrentPosition() - time) < 100);
    }

    /** In full screen and paused, the menu's "annotate" opens the annotation menu; an arrow is added, dragged by touch and saved. Returns the paused time. */
    private int drawArrowAndSave(EventActivity activity, View view, SyvonexPlayerController controller) throws Exception {
        view.findViewById(R.id.min_max).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        player.activityController.configurationChange();
        EventPlayerTest.await(() -> controller.getCurrentPosition() > 3_000); // turning the screen may have restarted the playback
        view.findViewById(R.id.play_pause).performClick();
        Thread.sleep(1100); // past the click throttle
        view.findViewById(R.id.menu_icon).performClick();
        RecyclerView operations = view.findViewById(R.id.controls_list);
        String annotate = activity.getString(R.string.player_label_annotate);
        operations.scrollToPosition(1);
        EventPlayerTest.await(() -> row(operations, annotate) != null);
        row(operations, annotate).performClick();
        EventPlayerTest.await(() -> view.findViewById(R.id.annotation_menu_root).getVisibility() == View.VISIBLE);
        int time = controller.getCurrentPosition();

        SurfaceAnnotationsView surface = view.findViewById(R.id.surface_annotations);
        view.findViewById(R.id.annotation_arrow).performClick();
        assertEquals(1, surface.getShapeLayers().size());
        float x = surface.getWidth() / 2f, y = surface.getHeight() / 2f;
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 30, y + 20, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 30, y + 20, 0));
        view.findViewById(R.id.save_annotation).performClick();
        return time;
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppStart.texts(list.getChildAt(i), new ArrayList<>()).contains(text)) return list.getChildAt(i);
        }
        return null;
    }
}
