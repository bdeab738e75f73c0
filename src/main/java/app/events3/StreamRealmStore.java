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
        realm.g0(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.R(clip);
            }
        });
    }

    @Override
    public void deleteStreams(String eventId, String ownerId, String streamType) {
        realm.g0(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.w0(ClipModel2.class).n("eventId", eventId).n("permission", ownerId).n("streamType", streamType).t().a();
            }
        });
    }

    @Override public List<ClipModel2> getStreams(String eventId, String streamType) {
        return realm.w0(ClipModel2.class).n("eventId", eventId).n("streamType", streamType).t();
    }

    @Override public void deleteById(String streamId) {
        realm.g0(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                ClipModel2 result = realm.w0(ClipModel2.class).n("id", streamId).u();
                result.e1();
            }
        });
    }

    /**
     * The whole list is saved from a single Realm.Transaction body, not one transaction per clip.
     */
    @Override public void saveStreams(List<ClipModel2> clips) {
        realm.g0(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                realm.Q(clips);
            }
        });
    }

    @Override public void deleteStream(ClipModel2 clip) {
        realm.g0(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.L(clip);
            }
        });
    }
}
