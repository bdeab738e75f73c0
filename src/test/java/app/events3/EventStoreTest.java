/*
 * Each test deletes the Realm file, opens a fresh default instance and writes server-shaped pages
 * through EventStore. It then checks rows either directly in Realm or through EventsLoader2's
 * observable, read synchronously. The event helper sets start and end times relative to now, so
 * whether an event is upcoming, live, ended or recorded, and how events sort, follows only from
 * the startInHours argument. Pages carry data only, with no pagination links.
 */
package app.events3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.events2.EventsLoader2;
import app.model.EventModel;
import app.model.MediaRealm;
import app.realm.RealmDbHelper;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.events.EventEntity;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Events stored as EventsPresenter2 stores server pages, read back as EventsLoader2 reads them. */
@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {
    /**
     * One hour in milliseconds, used to offset event times from now.
     */
    private static final long HOUR = 3_600_000L;
    private Realm realm;
    private EventStore store;

    @Before
    public void open() {
        // The file is deleted before any instance is opened, because Realm refuses to delete a
        // file that still has open instances. close() releases the instance for the same reason.
        Realm.deleteRealm(RealmDbHelper.INSTANCE.getRealmConfig());
        realm = Realm.getDefaultInstance();
        store = new EventStore(realm);
    }

    @After
    public void close() {
        realm.close();
    }

    /**
     * Every built event uses the same system id and the payment value "free", and ends two hours
     * after it starts.
     */
    private static EventEntity event(String id, String name, String clubId, String permission, long startInHours) {
        EventEntity.AttributesEntity attributes = new EventEntity.AttributesEntity();
        attributes.setName(name);
        attributes.setClubId(clubId);
        attributes.setPermission(permission);
        attributes.setPayment("free");
        EventEntity.AttributesEntity.SystemEntity system = new EventEntity.AttributesEntity.SystemEntity();
        system.setId("system-1");
        system.setName("Camera 1");
        attributes.setSystem(system);
        // Example: startInHours -6 means the event started 6 hours ago and ended 4 hours ago; 1
        // means it starts in an hour.
        attributes.setStartDateTime(new Date(System.currentTimeMillis() + startInHours * HOUR));
        attributes.setEndDateTime(new Date(System.currentTimeMillis() + (startInHours + 2) * HOUR));
        EventEntity entity = new EventEntity();
        entity.setId(id);
        entity.setAttributes(attributes);
        return entity;
    }

    private static GetEventsEntity page(EventEntity... events) {
        GetEventsEntity page = new GetEventsEntity();
        page.setData(Arrays.asList(events));
        return page;
    }

    /**
     * toBlocking().single() requires exactly one emitted list and throws otherwise. The loader
     * gets no final argument, and a null clubId means all clubs.
     */
    private static List<String> load(EventLabel label, String clubId) {
        List<String> names = new ArrayList<>();
        EventsLoader2 loader = new EventsLoader2(label, SyvonexApplication.getInstance().getCommonFactory(), clubId, null);
        for (Event e : loader.buildObservable().toBlocking().single()) {
            names.add(e.getName());
        }
        return names;
    }

    @Test
    public void pagesOfTwoLabelsLoadBackPerLabelFilteredAndInTheAppsOrder() {
        // Id 3 is stored under both labels with different names, and each label's load returns its
        // own name. Saving one label therefore does not overwrite the same id under another label.
        store.replaceEvents(page(
                event("1", "old club game", "club-1", "club", -48),
                event("2", "other club game", "club-2", "club", -36),
                event("3", "new club game", "club-1", "all", -24)), EventLabel.MY_TEAM);
        store.saveEvents(page(
                event("3", "later live", "club-1", "all", 2),
                event("4", "ended live", "club-1", "all", -6),
                event("5", "sooner live", "club-1", "all", 1)), EventLabel.UPCOMING);

        // Recorded events of one club come newest first; live ones soonest first, ended ones dropped.
        assertEquals(Arrays.asList("new club game", "old club game"), load(EventLabel.MY_TEAM, "club-1"));
        // The live events sort by start time, +1 h before +2 h. The event that started 6 hours ago
        // has ended and is missing.
        assertEquals(Arrays.asList("sooner live", "later live"), load(EventLabel.UPCOMING, null));
        // Without a club filter, the recorded events of both clubs come newest first: -24 h, -36
        // h, -48 h.
        assertEquals(Arrays.asList("new club game", "other club game", "old club game"), load(EventLabel.MY_TEAM, null));
        // The ended event has no row at all, so it is dropped when saved, not only filtered when
        // loaded.
        assertEquals(0, realm.where(EventModel.class).equalTo("id", "4").count());
    }

    @Test
    public void aSecondPageUpdatesRowsByKeyAndKeepsTheSeenEditDialogFlag() {
        store.saveEvents(page(event("1", "first name", "club-1", "all", -2)), EventLabel.MY_TEAM);
        // The flag is set inside a transaction because managed Realm objects can only be changed
        // during a write.
        realm.executeTransaction(r -> store.eventsForLabel(EventLabel.MY_TEAM).first().setHasAlreadySeenEditDialog(true));

        // Same id, new name: the row is updated in place, keeping the flag and its single media
        // row.
        store.saveEvents(page(event("1", "new name", "club-1", "all", -2)), EventLabel.MY_TEAM);

        List<EventModel> rows = store.eventsForLabel(EventLabel.MY_TEAM);
        assertEquals(1, rows.size());
        assertEquals("new name", rows.get(0).getName());
        assertTrue(rows.get(0).getHasAlreadySeenEditDialog());
        assertEquals(1, realm.where(MediaRealm.class).count());

        // Replacing the label's events removes the old row, and still only one media row exists
        // afterwards.
        store.replaceEvents(page(event("2", "replacement", "club-1", "all", -2)), EventLabel.MY_TEAM);
        assertEquals(Arrays.asList("replacement"), load(EventLabel.MY_TEAM, null));
        assertEquals(1, realm.where(MediaRealm.class).count());
    }

    @Test
    public void aPageThatFailsMidwayStoresNothing() {
        // An entity with an id but no attributes makes saving fail partway through the page.
        EventEntity broken = new EventEntity();
        broken.setId("2");
        try {
            store.saveEvents(page(event("1", "good", "club-1", "all", -2), broken), EventLabel.MY_TEAM);
            fail("an event without attributes can't be stored");
        } catch (NullPointerException expected) {
            // the transaction is cancelled
        }
        // The valid event saved before the broken one is gone as well, so a page is stored
        // completely or not at all.
        assertEquals(0, store.eventsForLabel(EventLabel.MY_TEAM).size());
        assertEquals(0, realm.where(MediaRealm.class).count());
    }

    @Test
    public void leavingAClubDropsItsClubEventsAndMovesItsPublicOnesToOtherLists() throws InterruptedException {
        store.saveEvents(page(event("1", "club live", "club-1", "club", 1), event("2", "public live", "club-1", "all", 1),
                event("3", "public live 2", "club-1", "all", 2), event("4", "other club live", "club-2", "club", 1)), EventLabel.UPCOMING);
        store.saveEvents(page(event("5", "club game", "club-1", "club", -5), event("6", "public game", "club-1", "all", -5),
                event("7", "public game 2", "club-1", "all", -6)), EventLabel.MY_TEAM);

        AtomicBoolean done = new AtomicBoolean();
        // Cleanup reports back through callbacks, so the test polls for up to about 5 seconds
        // while running main-thread work.
        store.cleanupClubEvents("club-1", () -> done.set(true), error -> { throw new AssertionError(error); });
        for (int i = 0; i < 500 && !done.get(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(done.get());
        // Of the live events, only the other club's event remains under UPCOMING. Club-1's public
        // live events have moved to DISCOVER_LIVE_GAMES, and its club-only live event has been
        // removed.
        assertEquals(Arrays.asList("other club live"), load(EventLabel.UPCOMING, null));
        assertEquals(Arrays.asList("public live", "public live 2"), load(EventLabel.DISCOVER_LIVE_GAMES, null));
        assertEquals(0, store.eventsForLabel(EventLabel.MY_TEAM).size());
        // Club-1's public recorded games move to MORE_VIDEOS, and its club-only game disappears
        // with the rest of MY_TEAM.
        assertEquals(Arrays.asList("public game", "public game 2"), load(EventLabel.MORE_VIDEOS, null));
    }
}
