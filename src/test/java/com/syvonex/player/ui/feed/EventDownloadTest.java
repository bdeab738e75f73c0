/*
 * Checks that the download action in a past event's row menu hands two requests to Android's
 * DownloadManager, and that the progress the manager reports shows on the row. The test starts the
 * backend, launches the signed-in app with one event three hours in the past and opens the feed's
 * second tab. It then reads the requests from Robolectric's DownloadManager shadow, gives each a
 * partial progress, and waits for the row text. The popup is reached through RowActionsTest.menu.
 */
package com.syvonex.player.ui.feed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.ui.main.LoggedInStart;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import start.AppStart;

/** A played event's row menu downloads its HD and panoramic streams through Android's DownloadManager. */
@RunWith(RobolectricTestRunner.class)
public class EventDownloadTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend, which tearDown stops.
        server = AppStart.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theRowMenuDownloadsTheEventsStreams() throws Exception {
        // a played event: listed in the club feed's past-events tab
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(1, -3 * 3_600_000L);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Tab index 1 holds past events, where the played event is listed.
        EventsListFragment played = (EventsListFragment) ((FeedPagerAdapter) pager.getAdapter()).getFragment(1);
        RecyclerView list = played.getView().findViewById(R.id.list);
        // The list is scrolled to the top on each poll so the first row stays bound while its text
        // is read.
        LoggedInStart.await(() -> {
            list.scrollToPosition(0);
            return AppStart.texts(list, new ArrayList<>()).contains("Match 0");
        });
        // The write-storage permission is granted before the menu action, so the action runs with
        // it already held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Menu item 6 is the action that, as the waits below show, enqueues the two downloads.
        RowActionsTest.menu(played, list).getMenu().performIdentifierAction(6, 0);

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        LoggedInStart.await(() -> shadowOf(downloads).getRequestCount() == 2);
        String eventId = server.events().get(0).get("id").getAsString();
        List<String> urls = new ArrayList<>();
        // Request ids are probed upward from 0 and empty ids are skipped until two requests are
        // found.
        for (long id = 0; urls.size() < 2; id++) {
            DownloadManager.Request request = shadowOf(downloads).getRequest(id);
            if (request == null) continue;
            urls.add(shadowOf(request).getUri().toString());
            // the system's download service: a quarter of each file has arrived
            shadowOf(request).setTotalSize(400);
            shadowOf(request).setBytesSoFar(100);
        }
        // Only the hd URL is also tied to the backend's base URL; the panoramic one is matched by
        // event id and path alone.
        assertTrue(urls.toString(), urls.stream().anyMatch(u -> u.startsWith(server.baseUrl()) && u.contains(eventId + "/hd")));
        assertTrue(urls.toString(), urls.stream().anyMatch(u -> u.contains(eventId + "/pano")));
        // the progress the app polls from the download manager shows on the event's row
        LoggedInStart.await(() -> {
            list.scrollToPosition(0);
            return AppStart.texts(list, new ArrayList<>()).contains("25%");
        });
    }
}
