package com.syvonex.player.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.main.LoggedInStart;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

import start.AppStart;

/** The club feed's event list from the app's start: events of the stand-in, next page, pull to refresh, open. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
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
    public void eventListPagesRefreshesAndOpensAnEvent() throws Exception {
        // 23 upcoming events: the start routes to the club feed, whose pages hold 10
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(23);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        EventsListFragment upcoming = (EventsListFragment) ((FeedPagerAdapter) pager.getAdapter()).getFragment(0);
        RecyclerView list = upcoming.getView().findViewById(R.id.list);
        LoggedInStart.await(() -> list.getAdapter().getItemCount() > 1);
        list.scrollToPosition(0);
        LoggedInStart.await(() -> texts(list).contains("Match 0"));

        // each scroll to the end loads the page the stand-in's next link names, to the third
        for (int i = 0; i < 2; i++) {
            int count = list.getAdapter().getItemCount();
            list.scrollBy(0, 100_000);
            LoggedInStart.await(() -> list.getAdapter().getItemCount() > count);
        }
        LoggedInStart.await(() -> {
            list.scrollBy(0, 100_000);
            return texts(list).contains("Match 22");
        });

        // pull to refresh reloads the first page, with an event created meanwhile first
        LoggedInStart.createEvents("Early match ", 1, 600_000L);
        SwipeRefreshLayout swipe = upcoming.getView().findViewById(R.id.swipeContainer);
        pull(swipe);
        LoggedInStart.await(() -> !swipe.isRefreshing());
        // the list keeps its place: the user scrolls up to the top
        LoggedInStart.await(() -> {
            list.scrollToPosition(0);
            return texts(list).contains("Early match 0");
        });

        list.findViewHolderForAdapterPosition(firstRow(list)).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), started.getComponent().getClassName());
    }

    /** The pull gesture's end: the layout shows the spinner and calls its refresh listener. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static int firstRow(RecyclerView list) {
        for (int i = 0; ; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder instanceof EventRecyclerViewAdapter.GeneralViewHolder) return i;
        }
    }

    private static ArrayList<String> texts(View view) {
        return (ArrayList<String>) AppStart.texts(view, new ArrayList<>());
    }
}
