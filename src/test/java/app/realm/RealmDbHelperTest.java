/*
 * Checks how the app's Realm files behave at logout, on a splash start, across a schema migration
 * and in the version 8 migration step. Every test works on the shared RealmDbHelper singleton and
 * the default Realm configuration. The clean() hook empties both before each test. The logout test
 * writes rows, runs the logout and login calls in the order the app uses them, and then counts
 * what remains. The splash test inserts rows and then polls, because the cleanup finishes after
 * withTeamsRepo returns.
 */
package app.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.database.migration.RealmMigrationRunner;
import app.events3.EventStore;
import app.events3.TeamRealmRepository;
import app.model.ClipRecord;
import app.model.EventModel;
import app.util.AppUtils;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.events.team.TeamEntity;
import com.syvonex.player.core.presentation.model.EventLabel;

import data.realm.MatchResult;
import data.realm.Period;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import realm.ClipRealmStore;
import realm.TeamRealmProvider;

/** The app's Realm files as the application, the splash screen, logout and login use them. */
@RunWith(RobolectricTestRunner.class)
public class RealmDbHelperTest {
    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86_400_000L;
    /**
     * A process-wide singleton that every test shares, so each test starts from clean() rather
     * than from a fresh helper.
     */
    private final RealmDbHelper helper = RealmDbHelper.INSTANCE;

    @Before
    public void clean() {
        // Deletes the default Realm file and then the helper's static Realm, so rows from an
        // earlier test never count in a later one.
        Realm.deleteRealm(helper.getRealmConfig());
        helper.deleteStaticRealm();
    }

    /**
     * Builds a row labelled as a downloaded video, whose key is that label's value followed by the
     * id. The downloadId varies by test case.
     */
    private static EventModel download(String id, long downloadId) {
        EventModel model = new EventModel();
        model.setKey(EventLabel.DOWNLOADED_VIDEOS.getValue() + id);
        model.setUniqueId(id);
        model.setEventLabel(EventLabel.DOWNLOADED_VIDEOS.getValue());
        model.setDownloadId(downloadId);
        return model;
    }

    @Test
    public void logoutKeepsFinishedDownloadsAndClipsForTheNextLogin() {
        // Both identity checks make sure the helper, Realm's default and the application all point
        // at one configuration, so Realm.deleteRealm below removes the file the app uses.
        assertSame(helper.getRealmConfig(), Realm.getDefaultConfiguration());
        assertSame(helper.getRealmConfig(), SyvonexApplication.getInstance().getRealm());
        try (Realm realm = Realm.getDefaultInstance()) {
            EventStore store = new EventStore(realm);
            store.saveDownload(download("1", 0));
            // Differs from row "1" only in downloadId 5 instead of 0. The final count shows that
            // only row "1" is expected back.
            store.saveDownload(download("2", 5));
            EventModel favorite = download("3", 0);
            // Key and label are switched to the favourite label, so this row is not a download
            // row. The test expects it to be gone after login.
            favorite.setKey("favorite3");
            favorite.setEventLabel(EventLabel.FAVORITE.getValue());
            store.saveDownload(favorite);
            ClipRecord clip = new ClipRecord();
            clip.assignTitle("7");
            new ClipRealmStore(realm, "test").update(clip);
            TeamEntity team = new TeamEntity();
            team.setId("7");
            new TeamRealmRepository(realm, "test").saveTeam(team);
        }

        // LogoutService: clearSession, then deleteRealm.
        helper.logoutUser(SyvonexApplication.getInstance());
        // Deletes the file itself; the next assertion expects it to open empty.
        Realm.deleteRealm(SyvonexApplication.getInstance().getRealm());

        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(0, realm.where(EventModel.class).count());
            // LoginPresenter.handleLogin
            helper.logoutRealm(realm);
            helper.deleteStaticRealm();

            assertEquals(1, realm.where(EventModel.class).count());
            assertEquals("1", realm.where(EventModel.class).findFirst().getUniqueId());
            assertNotNull(new ClipRealmStore(realm, "test").findClip("7"));
            assertEquals(0, new TeamRealmRepository(realm, "test").findAllTeams().size());
        }
    }

    /**
     * Builds a clip row (named team here) stamped age milliseconds before now, with a score board
     * that holds one first-half Period. Each row therefore brings one MatchResult and one Period
     * with it.
     */
    private static data.realm.ClipRecord team(String id, long age) {
        data.realm.ClipRecord team = new data.realm.ClipRecord();
        team.assignClipId(id);
        team.setTimestamp(System.currentTimeMillis() - age);
        MatchResult score = new MatchResult();
        score.assignFirstHalf(new Period());
        team.assignScoreBoard(score);
        return team;
    }

    @Test
    public void everySplashStartClearsTeamsOlderThanTenDaysWithTheirScores() throws InterruptedException {
        // Two passes stand for two splash starts. Each pass inserts the old and recent rows again,
        // so the cleanup must work on every start, not just the first.
        for (int start = 0; start < 2; start++) {
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(r -> {
                    // 11 × 86,400,000 ms is removed and 9 × 86,400,000 ms is kept, going by the
                    // assertions below.
                    team("old", 11 * DAY).upsertInto(r);
                    team("recent", 9 * DAY).upsertInto(r);
                });
            }
            // SplashActivity.initCrashReporting
            helper.withTeamsRepo(new TeamRealmProvider(helper.getRealmConfig(), "Realm"),
                    SyvonexApplication.getInstance().getCommonFactory().getExceptionLogger());

            try (Realm realm = Realm.getDefaultInstance()) {
                // The cleanup completes asynchronously. The loop polls every 10 ms and idles the
                // main looper, giving up after 300 tries (about 3 s) or once at most one row is
                // left.
                for (int i = 0; i < 300 && realm.where(data.realm.ClipRecord.class).count() > 1; i++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertEquals("start " + start, "recent", realm.where(data.realm.ClipRecord.class).findFirst().getId());
                assertEquals(1, realm.where(data.realm.ClipRecord.class).count());
                // One MatchResult and one Period remain, so removing the old row must also remove
                // its score board and period.
                assertEquals(1, realm.where(MatchResult.class).count());
                assertEquals(1, realm.where(Period.class).count());
            }
        }
    }

    @Test
    public void aFileOfTheLastSchemaVersionIsMigratedAndKeepsItsRows() {
        // Writes a file at schema version 35 under its own configuration. The default
        // configuration is then expected to open the same file, migrate it and keep the row.
        RealmConfiguration previous = new RealmConfiguration.Builder().name("acme.realm").schemaVersion(35).build();
        try (Realm realm = Realm.getInstance(previous)) {
            new EventStore(realm).saveDownload(download("1", 0));
        }
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(1, new EventStore(realm).findDownloadsById("1").size());
        }
    }

    @Test
    public void theVersion8MoveTakesADownloadFromAFolderOutsideTheMoviesAndStorageFolders() throws Exception {
        // A new temporary folder that lies outside the app's storage directory.
        File folder = Files.createTempDirectory("ev42").toFile();
        DynamicRealm realm = new DynamicRealm();
        realm.getSchema().create("EventModel");
        DynamicRealmObject row = realm.createObject("EventModel", "1");
        row.setString("hdLocalPath", new File(folder, "hd.mp4").getPath());
        // Runs only the step from version 8 to 9.
        new RealmMigrationRunner().migrate(realm, 8, 9);
        // The folder keeps its last name and moves under the storage directory. For example,
        // /tmp/ev42123/hd.mp4 becomes <storage>/ev42123/hd.mp4.
        assertEquals(new File(new File(AppUtils.getStorageDirectory(), folder.getName()), "hd.mp4").getAbsolutePath(),
                row.getString("hdLocalPath"));
    }
}
