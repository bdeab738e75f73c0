package app.events3;

import app.model.Competitor;
import app.model.EventModel2;

import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.mapper.ClubMapper;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;

import io.realm.Realm;

import java.util.List;

import rx.d_2;

public class ClubRepository {

    private final Realm realm;

    public ClubRepository(Realm realm) {
        this.realm = realm;
    }

    /**
     * Incoming highlight and clip lists are merged against the stored ones first. The merge reads
     * the existing lists, so it must run before existing.clearLists().
     */
    public void updateUserInfo(EventModel2 userInfo) {
        realm.g0(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                EventModel2 existing = realm.w0(EventModel2.class).u();
                if (existing != null) {
                    if (existing.getHighlights() != null && userInfo.getHighlightList() != null) {
                        userInfo.setHighlightList(mergeCompetitors(existing.getHighlights(), userInfo.getHighlightList()));
                    }

                    if (existing.getClips() != null && userInfo.getClipList() != null) {
                        userInfo.setClipList(mergeCompetitors(existing.getClips(), userInfo.getClipList()));
                    }

                    existing.clearLists();
                }
                UserInfoMapper.updateUserInfo(realm, userInfo);
            }

            // Keeps the stored logo for incoming entries of the same name that have none.
            private List<Competitor> mergeCompetitors(List<Competitor> existing, List<Competitor> incoming) {
                for (Competitor old : existing) {
                    for (Competitor target : incoming) {
                        if (old.getName().equals(target.getName()) && target.getLogo() == null) {
                            target.setLogo(old.getLogo());
                        }
                    }
                }
                return incoming;
            }
        });
    }

    /**
     * Teams go to the highlights list and leagues to the clips list, the same pairing
     * updateUserInfo merges.
     */
    public void addClubToTeams(EventModel2 eventModel, Club club) {
        realm.g0(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                realm.R(eventModel).getHighlights()
                        .add(realm.R(ClubMapper.fromData(club)));
            }
        });
    }

    public void addClubToLeagues(EventModel2 eventModel, Club club) {
        realm.g0(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                realm.R(eventModel).getClips()
                        .add(realm.R(ClubMapper.fromData(club)));
            }
        });
    }

    /**
     * executeTransactionAsync runs the body on a background Realm. So it looks up the stored user
     * info again there instead of using eventModel, which is never used here.
     */
    public void addClub(EventModel2 eventModel, Club club, Realm.Transaction.OnSuccess success,
                        Realm.Transaction.OnError failure) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                EventModel2 userInfo = realm.w0(EventModel2.class).u();
                userInfo.getClips().add(realm.R(ClubMapper.fromData(club)));
            }
        }, success, failure);
    }

    public EventModel2 getUserInfo() {
        return realm.w0(EventModel2.class).u();
    }

    /**
     * The user info is read once, at the time of this call.
     */
    public d_2<EventModel2> observeUserInfo() {
        EventModel2 userInfo = realm.w0(EventModel2.class).u();
        return d_2.q(userInfo);
    }

    public void deleteClub(Club club) {
        realm.g0(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Competitor result = realm.w0(Competitor.class).n("id", club.getClubID()).u();
                result.e1();
            }
        });
    }

    /**
     * Same lookup by club id as deleteClub, but results come back through the success and failure
     * callbacks.
     */
    public void deleteClubAsync(Club club, Realm.Transaction.OnSuccess success, Realm.Transaction.OnError failure) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Competitor result = realm.w0(Competitor.class).n("id", club.getClubID()).u();
                result.e1();
            }
        }, success, failure);
    }
}
