/*
 * Drives the club feed's row menu and the score dialog inside a logged-in NavigationActivity under
 * Robolectric, with a new backend server started for each test. A test launches the app through
 * LoggedInStart and uses tab to wait until the chosen feed tab shows the row "Match 0". It then
 * fires a row-menu item by its numeric id or taps the row. Finally it checks either the intent the
 * activity started, found by started, or what the backend recorded for its first event. The launch
 * time offset (3_600_000 ms is one hour) and the GAME info decide which tab holds the event and
 * which actions the test uses.
 */
package com.syvonex.player.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonex.player.R;
import com.syvonex.player.core.api.model.events.CreateUpdateEventData;
import com.syvonex.player.core.presentation.model.EventType;
import com.syvonex.player.core.presentation.model.SportType;
import com.syvonex.player.ui.main.LoggedInStart;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import start.AppStart;

/** The row menu's links and the score dialog in the club feed: share, scoreboard link, score, download HD. */
@RunWith(RobolectricTestRunner.class)
public class RowLinksTest {
    /**
     * A new server per test, so a score, share or download request from one test does not reach
     * the next.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startBackend();
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp can start its own server.
        server.stop();
    }

    @Test
    public void shareSendsALinkWithTheStandInsShareId() throws Exception {
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(1);
        // In this launch the event is in tab 0, and tab returns only once its first row reads
        // "Match 0".
        EventsListFragment upcoming = tab(activity, 0);
        // Item id 2 of the row menu is the share action, and performIdentifierAction runs it as a
        // tap would.
        RowActionsTest.menu(upcoming, list(upcoming)).getMenu().performIdentifierAction(2, 0);
        // The share goes out as a chooser, so the text sits in the wrapped intent under
        // EXTRA_INTENT, not on the chooser itself.
        Intent chooser = started(activity, Intent.ACTION_CHOOSER);
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        String eventId = server.events().get(0).get("id").getAsString();
        // The backend lists the share it made for this event under target=event and the event id,
        // and that share's id is what the link must carry.
        String shareId = JsonParser.parseString(RowActionsTest.get(server, "api/v2/shares?target=event&targetId=" + eventId)).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        assertTrue(text, text.contains("shareId=" + shareId));
    }

    @Test
    public void scoreboardLinkOpensTheEventsScoreboardPage() throws Exception {
        // An event one hour ahead with the soccer GAME info, which the scoreboard link asks for.
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(1, 3_600_000L, GAME);
        // a browser is installed
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents sent through startActivity are matched only against filters with the
        // DEFAULT category, so the filter needs it to resolve.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        EventsListFragment upcoming = tab(activity, 0);
        // Item id 8 is the scoreboard link.
        RowActionsTest.menu(upcoming, list(upcoming)).getMenu().performIdentifierAction(8, 0);
        String eventId = server.events().get(0).get("id").getAsString();
        // Only the ending, scoreboards/ followed by the event id, is checked, so the host part may
        // be anything.
        assertTrue(started(activity, Intent.ACTION_VIEW).getDataString().endsWith("scoreboards/" + eventId));
    }

    @Test
    public void scoreDialogSendsTheScoreToTheStandIn() throws Exception {
        // a played game without a score: a tap on its row opens the score dialog
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(1, -3 * 3_600_000L, GAME);
        // Three hours in the past (-3 × 3_600_000 ms), the event is read from tab 1 instead of tab
        // 0.
        RecyclerView list = list(tab(activity, 1));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The dialog fragment is added after the click is handled, so the fragment manager is
        // polled before its view is read.
        LoggedInStart.await(() -> activity.getSupportFragmentManager().findFragmentByTag(EditScoreboardDialog.TAG) != null);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag(EditScoreboardDialog.TAG).getView();
        dialog.findViewById(R.id.add_score).performClick();
        ((TextView) dialog.findViewById(R.id.first_team_score)).setText("3");
        ((TextView) dialog.findViewById(R.id.second_team_score)).setText("1");
        Thread.sleep(1000); // past the row tap's click throttle (1 s)
        // Then 600 ms of posted main-looper work runs, so work delayed behind the throttle is done
        // before ok is tapped.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        dialog.findViewById(R.id.ok).performClick();
        // The score reaches the backend over the network, so the test waits until the first
        // event's gameInfo holds score1 before reading both values.
        LoggedInStart.await(() -> server.events().get(0).getAsJsonObject("attributes").getAsJsonObject("gameInfo").has("score1"));
        JsonObject game = server.events().get(0).getAsJsonObject("attributes").getAsJsonObject("gameInfo");
        // The 3 typed into first_team_score and the 1 typed into second_team_score must arrive as
        // score1 and score2.
        assertEquals(3, game.get("score1").getAsInt());
        assertEquals(1, game.get("score2").getAsInt());
    }

    @Test
    public void downloadHdHandsTheStandInsVideoToTheDownloadManager() throws Exception {
        // A played event without the GAME info; its row menu in tab 1 offers the HD download.
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(1, -3 * 3_600_000L);
        // Granted beforehand, so a storage permission check on the way to DownloadManager finds it
        // allowed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventsListFragment myTeam = tab(activity, 1);
        // Item id 6 is the HD download.
        RowActionsTest.menu(myTeam, list(myTeam)).getMenu().performIdentifierAction(6, 0);
        String eventId = server.events().get(0).get("id").getAsString();
        // Robolectric's shadow keeps each enqueued DownloadManager.Request, and the test reads
        // them back by id.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        LoggedInStart.await(() -> downloads.getRequestCount() > 0);
        List<String> uris = new ArrayList<>();
        // Ids from 0 up to and including the request count are tried and the missing ones skipped,
        // so the check holds whichever id the request got.
        for (long id = 0; id <= downloads.getRequestCount(); id++) {
            if (downloads.getRequest(id) != null) uris.add(shadowOf(downloads.getRequest(id)).getUri().toString());
        }
        // Passes if any recorded request targets the event's hdMP4 url, and the failure message
        // lists every url found.
        assertTrue(uris.toString(), uris.contains(server.events().get(0).getAsJsonObject("attributes")
                .getAsJsonObject("urls").get("hdMP4").getAsString()));
    }

    /** A soccer game: the sport and event type the score dialog and the scoreboard link ask for. */
    private static final CreateUpdateEventData.GameInfo GAME = new CreateUpdateEventData.GameInfo(
            null, SportType.SOCCER, EventType.GAME, null, null, null, null, "pano", false);

    /** The club feed's tab once its first row shows the event. */
    private static EventsListFragment tab(NavigationActivity activity, int index) throws Exception {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The fragment comes from FeedPagerAdapter.getFragment by index, so the index picks the
        // tab.
        EventsListFragment tab = (EventsListFragment) ((FeedPagerAdapter) pager.getAdapter()).getFragment(index);
        LoggedInStart.await(() -> {
            // Scrolling back to 0 on each poll keeps the first row bound, so its text can be found
            // once the feed has loaded.
            list(tab).scrollToPosition(0);
            return AppStart.texts(list(tab), new ArrayList<>()).contains("Match 0");
        });
        return tab;
    }

    private static RecyclerView list(EventsListFragment tab) {
        // Looked up on every call, so it always reads the fragment's current view.
        return tab.getView().findViewById(R.id.list);
    }

    /** The next screen the activity started with that action, the others it started skipped. */
    private static Intent started(NavigationActivity activity, String action) throws Exception {
        // An AtomicReference, because the lambda given to await cannot assign to a local variable.
        AtomicReference<Intent> found = new AtomicReference<>();
        LoggedInStart.await(() -> {
            // Each poll takes intents off the started-activity queue until one matches, and
            // intents with other actions taken off on the way are gone for later calls.
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null && found.get() == null;
                 i = shadowOf(activity).getNextStartedActivity()) {
                // Compared as action.equals, so an intent with no action simply does not match.
                if (action.equals(i.getAction())) found.set(i);
            }
            return found.get() != null;
        });
        return found.get();
    }
}
