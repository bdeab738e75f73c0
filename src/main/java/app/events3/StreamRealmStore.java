/*
 * Implements StreamStore on one Realm instance, storing each stream as a ClipModel2 row. Writes
 * run in synchronous transactions, and reads return live Realm results. The fields used as keys
 * differ from the parameter names: the event id is matched against name, the owner id against
 * note, the stream type against status, and the stream id against url.
 */
package app.events3;

import app.model.ClipModel2;

import io.realm.Realm;

import java.util.List;

public class StreamRealmStore implements StreamStore {

    private static final String TAG = ClubRepository.class.getSimpleName();

    private final Realm realm;

    public StreamRealmStore(Realm realm) {
        this.realm = realm;
    }

    @Override
    public void saveStream(ClipModel2 clip) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(clip);
            }
        });
    }

    @Override
    public void deleteStreams(String eventId, String ownerId, String streamType) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(ClipModel2.class).equalTo("name", eventId).equalTo("note", ownerId).equalTo("status", streamType).findAll().deleteAllFromRealm();
            }
        });
    }

    @Override public List<ClipModel2> getStreams(String eventId, String streamType) {
        // The returned RealmResults is live and bound to this Realm's thread: it reflects later
        // writes and cannot be used from another thread.
        return realm.where(ClipModel2.class).equalTo("name", eventId).equalTo("status", streamType).findAll();
    }

    @Override public void deleteById(String streamId) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                ClipModel2 result = realm.where(ClipModel2.class).equalTo("url", streamId).findFirst();
                if (result != null) {
                    result.deleteFromRealm();
                }
            }
        });
    }

    @Override public void saveStreams(List<ClipModel2> clips) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                // insertOrUpdate writes the whole list in one transaction without returning
                // managed copies.
                realm.insertOrUpdate(clips);
            }
        });
    }

    @Override public void deleteStream(ClipModel2 clip) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // clip must be a managed object from this Realm; deleteFromRealm throws on an
                // unmanaged object.
                clip.deleteFromRealm();
            }
        });
    }
}
