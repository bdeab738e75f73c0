/*
 * Drives the row popup in the club feed against the backend and checks each action's effect in the
 * server's own state: the user's favourites, the event list and an event's end time. Each test
 * starts the backend, launches the signed-in app with one event placed in time so that it lands in
 * the wanted tab, waits for its row, then opens the popup with menu. Menu item ids are picked with
 * performIdentifierAction, and every result is awaited by polling the server. Server reads go
 * through get, which sends the signed-in user's access token.
 */
package com.syvonex.player.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.actions.AdsController;
import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.ui.main.LoggedInStart;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;

import start.AppStart;

/** The row menu in the club feed: favourite, unfavourite, delete and the edit dialog reach the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
    /**
     * Per-test backend, created in setUp and stopped in tearDown.
     */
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
    public void rowMenuFavouritesUnfavouritesThenDeletesThePlayedEvent() throws Exception {
        // a played event only: the start routes to the club feed's past-events tab
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(1, -3 * 3_600_000L);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        EventsListFragment myTeam = (EventsListFragment) ((FeedPagerAdapter) pager.getAdapter()).getFragment(1);
        RecyclerView list = myTeam.getView().findViewById(R.id.list);
        // Scrolling to position 0 on each poll keeps the first row bound, which menu needs,
        // because it reads the holder at adapter position 0.
        LoggedInStart.await(() -> {
            list.scrollToPosition(0);
            return AppStart.texts(list, new ArrayList<>()).contains("Match 0");
        });
        // The id of the backend's only event, searched for in the user's JSON.
        String eventId = server.events().get(0).get("id").getAsString();

        // Item 3 toggles the favourite: first use adds the event, the second use removes it.
        menu(myTeam, list).getMenu().performIdentifierAction(3, 0);
        // Waits for both sides: the backend's user record lists the id, and the row shows its
        // favourite marker.
        LoggedInStart.await(() -> me().contains(eventId) && list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.vod_favorite_event).getVisibility() == View.VISIBLE);
        // the same menu now offers to take it out again
        assertEquals(activity.getString(R.string.menu_remove_favorite), menu(myTeam, list).getMenu().findItem(3).getTitle().toString());
        menu(myTeam, list).getMenu().performIdentifierAction(3, 0);
        LoggedInStart.await(() -> !me().contains(eventId));

        // Item 5 asks for confirmation, and the dialog's positive button makes the deletion reach
        // the backend, which ends with no events left.
        menu(myTeam, list).getMenu().performIdentifierAction(5, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedInStart.await(() -> server.events().isEmpty());
    }

    @Test
    public void editDialogExtendsTheLiveEventByTenMinutes() throws Exception {
        // a live event (started ten minutes ago): it is listed in the club feed's first tab
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(1, -600_000L);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        EventsListFragment upcoming = (EventsListFragment) ((FeedPagerAdapter) pager.getAdapter()).getFragment(0);
        RecyclerView list = upcoming.getView().findViewById(R.id.list);
        LoggedInStart.await(() -> {
            list.scrollToPosition(0);
            return AppStart.texts(list, new ArrayList<>()).contains("Match 0");
        });
        // The end time is read before the edit, so the check below can compare against it.
        Instant end = Instant.parse(server.events().get(0).getAsJsonObject("attributes").get("endDateTime").getAsString());

        // Item 4 opens EditEventDialog, found by its tag once added.
        menu(upcoming, list).getMenu().performIdentifierAction(4, 0);
        LoggedInStart.await(() -> activity.getSupportFragmentManager().findFragmentByTag(EditEventDialog.TAG) != null);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag(EditEventDialog.TAG).getView();
        dialog.findViewById(R.id.add).performClick();
        ShadowLooper.idleMainLooper(); // ButterKnife takes one click per frame
        dialog.findViewById(R.id.ok).performClick();
        // One tap on add followed by OK must move the backend's end time by exactly 600 seconds;
        // for example, an end at 12:00:00Z must become 12:10:00Z.
        LoggedInStart.await(() -> Instant.parse(server.events().get(0).getAsJsonObject("attributes")
                .get("endDateTime").getAsString()).equals(end.plusSeconds(600)));
    }

    /** Taps the first row's more-options icon and returns the popup the AdsController opened. */
    public static PopupMenu menu(EventsListFragment fragment, RecyclerView list) throws Exception {
        // Expects the row at adapter position 0 to be bound; callers scroll to the top first.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        row.itemView.findViewById(R.id.more_option_icon).performClick();
        // The popup is read from the private popupMenu field of the fragment's AdsController, so
        // this returns the popup the latest click opened.
        Field popup = AdsController.class.getDeclaredField("popupMenu");
        popup.setAccessible(true);
        return (PopupMenu) popup.get(fragment.adsController);
    }

    /** The user as the stand-in tells it (favourite event ids included). */
    private String me() {
        // Returns the raw JSON body, so callers check for the event id as a plain substring.
        return get(server, "api/v2/users/me");
    }

    /** What the stand-in answers the signed-in user at that path. */
    static String get(BackendServer server, String path) {
        try {
            // Sends the access token as the Authorization header, as the signed-in app would.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
            c.setRequestProperty("Authorization", SyvonexApplication.getInstance().getCommonFactory().getTokenStore().getAccessToken());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any failure, including the IOException getInputStream throws on an error status,
            // becomes an AssertionError, so callers need no throws clause and the test fails.
            throw new AssertionError(e);
        }
    }
}
