/*
 * Runs ClubsPresenter against a local backend holding twelve clubs, signed in as the seeded admin.
 * Each list-changing view call is recorded in shown as text such as "show [club-1, …]". Results
 * are delivered on the main thread, so each test waits on the size of shown while running the main
 * looper, then compares the whole recorded sequence. The assertions show that the server returns
 * clubs in pages of ten.
 */
package app.highlights.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.user.LoginData;
import com.syvonex.player.core.api.model.user.UserInfoEntity;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.UsersApi;
import app.error2.LoadMode;
import app.event.gson.EventGsonProvider;
import app.setup.DefaultAppConfig;
import di.CommonFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppStart;

/** The club search pages by LoadMode: REFRESH replaces, LOAD_MORE appends, PULL_TO_REFRESH clears first. */
@RunWith(RobolectricTestRunner.class)
public class ClubsPresenterTest {

    private final List<String> shown = new ArrayList<>();
    private BackendServer server;
    private ClubsPresenter presenter;

    /**
     * Loading indicators and status updates are ignored; only list changes and errors are
     * recorded.
     */
    private final ClubsView<Object> view = new ClubsView<Object>() {
        public void showClubs(List<Club> clubs) { shown.add("show " + ids(clubs)); }
        public void appendClubs(List<Club> clubs) { shown.add("append " + ids(clubs)); }
        public void clearClubs() { shown.add("clear"); }
        public void updateClubStatus(int position, Club club, ClubStatus status) { }
        public void showLoadingMore(Object purpose) { }
        public void hideLoadingMore(Object purpose) { }
        public void showLoading(Object purpose) { }
        public void hideLoading(Object purpose) { }
        public void showError(String error) { shown.add("error " + error); }
    };

    /** A backend holding 12 active clubs (the seed's and eleven more), and the seeded admin signed in. */
    @Before
    public void signIn() throws Exception {
        JsonObject seed;
        // Starts from the backend's bundled seed.json and appends club-2 to club-12, so the clubs
        // are club-1 to club-12.
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonArray clubs = seed.getAsJsonArray("clubs");
        for (int i = 2; i <= 12; i++) {
            clubs.add(JsonParser.parseString("{\"id\":\"club-" + i + "\",\"name\":\"Club " + i + "\",\"status\":\"active\"}"));
        }
        // The extended seed is passed to startBackend through the backend.seed system property.
        // The property is cleared in finally, so later backends start from the default seed.
        File file = File.createTempFile("seed", ".json");
        Files.writeString(file.toPath(), seed.toString());
        System.setProperty("backend.seed", file.getPath());
        try {
            server = AppStart.startBackend();
        } finally {
            System.clearProperty("backend.seed");
        }
        CommonFactory f = SyvonexApplication.getInstance().getCommonFactory();
        // This service is built with a null token because it is only used to log in.
        UsersApi users = f.getServiceFactory().getServiceWithToken(f.getApiHelper(), UsersApi.class, null, EventGsonProvider.INSTANCE.getGson(), false);
        UserInfoEntity user = users.login(new DefaultAppConfig().getAuthRoute(),
                new LoginData("admin@riverside.test", "admin-pass-1", null)).execute().body();
        // The login response's first included item's id becomes the access token used by the
        // presenter's requests.
        f.getTokenStore().setAccessToken(user.getIncluded().get(0).getId());
        presenter = new ClubsPresenter(view, f, "");
    }

    @After
    public void stop() {
        // The presenter is destroyed before the server stops, so its subscriptions end first.
        presenter.destroy();
        server.stop();
    }

    @Test
    public void refreshReplacesLoadMoreAppendsTheNextPageOnceAndPullToRefreshClearsFirst() throws Exception {
        presenter.refresh("");
        // The first page holds ten clubs: club-1 to club-10.
        await(1);
        assertEquals(Arrays.asList("show " + range(1, 10)), shown);

        // A second scroll to the end asks for the same next page before the first answer arrives.
        presenter.loadMore();
        presenter.loadMore();
        await(2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("show " + range(1, 10), "append " + range(11, 12)), shown);

        shown.clear();
        // Pull-to-refresh records a clear before the first page is shown again.
        presenter.pullToRefresh("");
        await(2);
        assertEquals(Arrays.asList("clear", "show " + range(1, 10)), shown);
    }

    @Test
    public void clubsByIdAreAppendedByDefaultAndReplaceTheListOnRefresh() throws Exception {
        // Clubs by id are appended in the requested order. The refresh mode then clears and shows
        // only club-5; await(3) counts all entries recorded so far.
        presenter.loadClubsById(Arrays.asList("club-3", "club-12"), LoadMode.LOAD_BY_ID_DEFAULT);
        await(1);
        presenter.loadClubsById(Arrays.asList("club-5"), LoadMode.LOAD_BY_ID_REFRESH);
        await(3);
        assertEquals(Arrays.asList("append [club-3, club-12]", "clear", "show [club-5]"), shown);
    }

    /**
     * Waits up to about 5 seconds without failing on its own; the following assertion reports a
     * timeout.
     */
    private void await(int entries) throws InterruptedException {
        for (int i = 0; i < 500 && shown.size() < entries; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static List<String> ids(List<Club> clubs) {
        List<String> ids = new ArrayList<>();
        for (Club club : clubs) {
            ids.add(club.getClubID());
        }
        return ids;
    }

    /**
     * Inclusive at both ends: range(11, 12) gives [club-11, club-12].
     */
    private static List<String> range(int from, int to) {
        List<String> ids = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            ids.add("club-" + i);
        }
        return ids;
    }
}
