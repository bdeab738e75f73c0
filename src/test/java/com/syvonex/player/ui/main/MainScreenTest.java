/*
 * Robolectric tests of the navigation screen reached through LoggedInStart. Each test starts a
 * backend, logs in and launches, then checks which fragment fills the content area and which
 * bottom tab is checked.
 */
package com.syvonex.player.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import backend.BackendServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syvonex.player.R;
import com.syvonex.player.ui.feed.FeedFragment;
import com.syvonex.player.ui.main.user_profile.UserProfileFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import start.AppStart;

/** The main screen reached from the app's start with a stored session of the seed admin. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped after it.
        server = AppStart.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bottomNavigationSwitchesPagesAndAdminsGetTheCreateButton() throws Exception {
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(0);
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation_view);
        // The bottom menu has exactly three tabs.
        assertEquals(3, navigation.getMenu().size());
        // no events anywhere: the start's home intent opens the first (public) page
        assertEquals(FeedFragment.TAG + 0, content(activity).getTag());
        // The create button becomes visible asynchronously, so the test waits for it rather than
        // asserting at once.
        LoggedInStart.await(() -> activity.getFloatingActionButton().getVisibility() == View.VISIBLE);

        // select waits out the tap throttle before each click, so consecutive taps are not
        // dropped.
        select(navigation, R.id.action_feed_my_area);
        assertTrue(content(activity) instanceof UserProfileFragment);
        select(navigation, R.id.action_feed_my_club);
        // Feed fragments are told apart by tag: FeedFragment.TAG plus 0 for the first page and
        // plus 1 for the club page.
        assertEquals(FeedFragment.TAG + 1, content(activity).getTag());
    }

    @Test
    public void upcomingEventsRouteTheStartToTheClubFeed() throws Exception {
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(1);
        // LoggedInStart passes 8 to AppStart.launch, and the activity's intent carries the same
        // value under navigateTo.
        assertEquals(8, activity.getIntent().getIntExtra("navigateTo", 0));
        // With one upcoming event, the content is the club feed, tagged with index 1.
        assertEquals(FeedFragment.TAG + 1, content(activity).getTag());
        assertTrue(((BottomNavigationView) activity.findViewById(R.id.bottom_navigation_view))
                .getMenu().findItem(R.id.action_feed_my_club).isChecked());
    }

    /**
     * Idles the main looper 100 ms first, so pending fragment transactions are committed before
     * the lookup in the content container.
     */
    private static Fragment content(NavigationActivity activity) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** A tap on a bottom tab, past the screen's 500 ms tap throttle (on the wall clock). */
    static void select(BottomNavigationView navigation, int itemId) throws InterruptedException {
        // Sleeping 600 ms, above the 500 ms throttle, covers its wall-clock check; idling the
        // looper for the same span runs work queued meanwhile.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        navigation.findViewById(itemId).performClick();
    }
}
