/*
 * Walks the app by touch from the first launch, on a 360 × 740 dp screen at xhdpi (720 × 1480 px).
 * Each step draws frames and checks that the control is shown in full. It then finds the
 * front-most clickable view at the control's centre and dispatches a down and up there. StartFlow
 * waits for the next activity after each screen change. The page, shows, tap, frames and front
 * helpers share the main looper and wall-clock timing, and every tap first calls shows.
 */
package com.syvonex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.login.StartActivity;
import com.syvonex.player.ui.login.StartFlow;
import com.syvonex.player.ui.main.LoggedInStart;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import start.AppStart;

/** A walk by touch from the first start on a 360 by 740 dp phone: each control it uses is on the screen and takes the touch. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h740dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {
    /**
     * Started in the test and stopped in tearDown after StartFlow.closeAll.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        StartFlow.closeAll();
        server.stop();
    }

    @Test
    public void fromTheStartEachScreenAndItsControlsAreReachedByTouch() throws Exception {
        // Called before the backend starts.
        StartFlow.newProcess();
        server = AppStart.startBackend();
        // Registers Picasso's content provider under its authority, so Picasso can get a context
        // for image loading during the walk.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syvonex.player.com.squareup.picasso");
        // The first screen shows accept and decline controls.
        Activity policy = AppStart.launch(8);
        shows(policy.findViewById(R.id.decline));
        tap(policy.findViewById(R.id.accept));

        Activity start = StartFlow.until(policy, StartActivity.class);
        TabLayout tabs = start.findViewById(R.id.tab_layout);
        // Tab 1 holds the sign-up page, and page() picks whichever page the pager scrolled to.
        tap(tabs.getTabAt(1).view);
        View signUp = page(start);
        for (int id : new int[] {R.id.name_input, R.id.email_input, R.id.password_input, R.id.confirm_password_input,
                R.id.country_input, R.id.term_accepted}) {
            shows(signUp.findViewById(id));
        }
        tap(signUp.findViewById(R.id.sign_up_button));
        tap(tabs.getTabAt(0).view);
        View login = page(start);
        // Each field is tapped before its text is set, as a user would focus it first.
        tap(login.findViewById(R.id.email_input));
        ((EditText) login.findViewById(R.id.email_input)).setText("admin@riverside.test");
        tap(login.findViewById(R.id.password_input));
        ((EditText) login.findViewById(R.id.password_input)).setText("admin-pass-1");
        shows(login.findViewById(R.id.reset_password));
        tap(login.findViewById(R.id.login_button));
        // Runs the queued jobs from the login tap.
        StartFlow.runJobs();

        NavigationActivity main = (NavigationActivity) StartFlow.until(start, NavigationActivity.class);
        LoggedInStart.createEvents("Match ", 1, -600_000L);
        tap(main.findViewById(R.id.action_feed_my_area));
        shows(main.findViewById(R.id.user_name));
        tap(main.findViewById(R.id.action_feed_public));
        // The floating button opens a screen that StartFlow.follow picks up; it is finished to
        // return to main.
        tap(main.getFloatingActionButton());
        Activity create = StartFlow.follow(main, 2);
        tap(create.findViewById(R.id.step_button_sport));
        create.finish();
        tap(main.findViewById(R.id.action_feed_my_club));
        RecyclerView list = page(main).findViewById(R.id.list);
        // Waits until the list has bound a first row that carries an event name, before tapping
        // it.
        LoggedInStart.await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.event_name) != null);
        tap(list.getChildAt(0));

        EventActivity event = (EventActivity) StartFlow.until(main, EventActivity.class);
        for (int id : new int[] {R.id.play_pause, R.id.move_backward_30, R.id.move_forward_30}) {
            shows(event.findViewById(id));
        }
        tap(event.findViewById(R.id.min_max));
        // Tapping min_max is expected to request landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, event.getRequestedOrientation()); // full screen
    }

    /** The page the pager shows, once it has settled. */
    private static View page(Activity activity) {
        // Frames let the pager finish any tab switch before its scroll position is read.
        frames(activity.getWindow().getDecorView());
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The settled page is the child whose left edge equals the pager's scroll. For
            // example, with 720 px pages, tab 1 sits at left 720 with scrollX 720.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    /** After the next frames, the view shows, not 0 px, whole inside its window. */
    private static void shows(View view) throws Exception {
        frames(view.getRootView());
        // Uses the resource entry name in failure messages, or toString for views without an id.
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        Rect visible = new Rect();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        // getGlobalVisibleRect returns false when the view is clipped away completely.
        assertTrue(name + " is not shown", view.isShown() && view.getGlobalVisibleRect(visible));
        assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        // The view must lie wholly inside the root's bounds, not just overlap them.
        assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
    }

    /** After a user's pause (frames drawn, as on a device), a touch at the view's centre, which must reach it. */
    private static void tap(View view) throws Exception {
        View root = view.getRootView();
        // Waits 600 ms so the wall-clock throttles on the screens have passed.
        Thread.sleep(600); // past the screens' tap throttles, which read the wall clock
        shows(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Touches at the centre of the view in window coordinates.
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        View hit = front(root, x, y);
        // Climbs from the hit view through its parents. If this runs out without meeting the
        // target, something else takes the touch. A null hit, meaning nothing clickable is there,
        // fails on the first step.
        for (View v = hit; v != view; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            assertTrue(view + " is covered by " + hit, v != null);
        }
        // Down and up are 50 ms apart, with the looper idled after each, so click handling runs.
        long time = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** Lets the main looper run and the window draw, as a device does each frame. */
    private static void frames(View root) {
        // Ten frames of 60 ms each, about 600 ms, drawing the root after each.
        for (int frame = 0; frame < 10; frame++) {
            ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
            AppStart.draw(root);
        }
    }

    /** The front-most clickable view at the point, as touch dispatch meets them. */
    private static View front(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Bounds are half-open, so a point on the right or bottom edge belongs to the neighbour.
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Children are tried from last to first, since later children draw on top and touch
            // dispatch reaches them first.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = front(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        // A non-clickable view returns null, so a covering but non-clickable child lets its
        // clickable parent be found.
        return view.isClickable() ? view : null;
    }
}
