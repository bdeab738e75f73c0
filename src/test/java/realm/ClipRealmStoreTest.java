/*
 * Replays on one Realm how a clip record is written when a download starts, replaced when it
 * finishes and removed when deleted, all through ClipRealmStore. It also checks that a team record
 * saved in the same Realm, with id 42, is still read back through readClipId at the end.
 */
package realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.events3.TeamRealmRepository;
import app.model.ClipRecord;
import app.realm.RealmDbHelper;

import com.syvonex.player.core.api.model.events.team.TeamEntity;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A clip download's record, as the clip downloader, the download receiver and the delete action keep it. */
@RunWith(RobolectricTestRunner.class)
public class ClipRealmStoreTest {

    @Test
    public void aClipRecordIsReplacedByClipIdAndDeletedWithoutTouchingTeamRecords() {
        // Clears the Realm left by earlier runs, so the counts below start from zero.
        Realm.deleteRealm(RealmDbHelper.INSTANCE.getRealmConfig());
        // Try-with-resources closes the Realm even when an assertion fails.
        try (Realm realm = Realm.getDefaultInstance()) {
            TeamEntity team = new TeamEntity();
            team.setId("42");
            new TeamRealmRepository(realm, "test").saveTeam(team);
            ClipRealmStore clips = new ClipRealmStore(realm, "test");

            // ClipDownloader.recordDownload
            ClipRecord started = new ClipRecord();
            started.assignTitle("42");
            // The timestamp is what findByDownloadId(7L) finds the started record by.
            started.assignTimestamp(7L);
            clips.update(started);
            // DownloadBaseActivity.saveDownloadedPath
            ClipRecord finished = new ClipRecord();
            finished.assignSubtitle("/clips/42.mp4");
            // Timestamp 0 means no record answers download id 7 after the replace; the first
            // assertion below checks exactly that.
            finished.assignTimestamp(0L);
            finished.assignTitle(clips.findByDownloadId(7L).readTitle());
            // The title, "42" copied from the started record, is what the replace goes by. The
            // finished record therefore overwrites the started one: one record remains, holding
            // the path.
            clips.replace(finished);

            assertNull(clips.findByDownloadId(7L));
            assertEquals(1, clips.findAll2().size());
            assertEquals("/clips/42.mp4", clips.findClip("42").readSubtitle());

            // DeleteDownloadPresenter.deleteDownload
            clips.delete(clips.findClip("42"));
            assertEquals(0, clips.findAll2().size());
            // Deleting the clip must leave the team record saved under the same id in place.
            assertEquals("42", new TeamRealmRepository(realm, "test").findAllTeams().first().readClipId());
        }
    }
}
