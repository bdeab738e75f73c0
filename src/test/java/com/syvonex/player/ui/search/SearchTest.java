package com.syvonex.player.ui.search;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.ui.clubs.ClubsTestSteps;
import com.syvonex.player.ui.login.StartFlow;
import com.syvonex.player.ui.main.LoggedInStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import start.AppStart;

/** The search screen opened from the club feed: a club picked, then the text typed, filters the events on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startBackend();
    }

    @After
    public void tearDown() {
        StartFlow.closeAll();
        server.stop();
    }

    @Test
    public void typedTextShowsTheMatchingEventsAndAnEmptySearchTheStoredOnes() throws Exception {
        // two upcoming events: the start routes to the club feed, which stores them
        // the manifest's Picasso provider, through which the search's club rows load their logos
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        android.app.Activity main = LoggedInStart.launch(2);
        shadowOf(main).clickMenuItem(R.id.search);
        SearchActivity search = (SearchActivity) StartFlow.follow(main, 1);
        LoggedInStart.await(() -> search.getToolbar().getMenu().findItem(R.id.search) != null);
        SearchView view = (SearchView) search.getToolbar().getMenu().findItem(R.id.search).getActionView();
        EditText text = view.findViewById(androidx.appcompat.R.id.search_src_text);

        // one of the user's clubs picked: the events of that club show
        RecyclerView clubs = search.findViewById(R.id.user_clubs);
        LoggedInStart.await(() -> ClubsTestSteps.row(clubs, "FC Riverside") != null);
        ClubsTestSteps.row(clubs, "FC Riverside").findViewById(R.id.move_layout).performClick();
        RecyclerView list = clubEvents(search);
        LoggedInStart.await(() -> shows(list, "Match 0") && shows(list, "Match 1"));

        // "Match 1" shows already: the wait lasts until the search's answer (200 ms later if typed soon after the last) replaces the list
        text.setText("match 1");
        LoggedInStart.await(() -> shows(list, "Match 1") && !shows(list, "Match 0"));

        // an empty search reloads every stored event of the tab from the database
        text.setText("");
        LoggedInStart.await(() -> shows(list, "Match 0") && shows(list, "Match 1"));
    }

    /** The list of the first tab (the events of the club feed's statuses) once the text switched the tabs. */
    private static RecyclerView clubEvents(SearchActivity search) throws Exception {
        ViewPager pager = search.findViewById(R.id.view_pager);
        LoggedInStart.await(() -> ((SearchPagerAdapter) pager.getAdapter()).getExistingFragment(0)
                instanceof com.syvonex.player.ui.feed.EventsListFragment
                && ((SearchPagerAdapter) pager.getAdapter()).getExistingFragment(0).getView() != null);
        return ((SearchPagerAdapter) pager.getAdapter()).getExistingFragment(0).getView().findViewById(R.id.list);
    }

    /** Whether a row of the list shows the text, the list scrolled row by row as the user would. */
    private static boolean shows(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (AppStart.texts(list, new ArrayList<>()).contains(text)) return true;
        }
        return false;
    }
}
