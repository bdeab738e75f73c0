/*
 * Wraps one Realm instance to read and change the stored EventModel2 user record, its admin-club,
 * club and favorite-event lists, and Competitor rows. Every write runs in a Realm transaction.
 * Most writes are synchronous on the caller's thread, while addClub and deleteClubAsync use
 * executeTransactionAsync and report through the given OnSuccess and OnError callbacks. Every
 * lookup of the user record takes the first EventModel2 row, so the code treats that row as the
 * one user record.
 */
package app.events3;

import app.model.Competitor;
import app.model.EventModel2;

import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.mapper.ClubMapper;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;

import favorite.FavoriteEventRealm;

import io.realm.Realm;

import java.util.List;

import rx.Observable;

public class ClubRepository {

    /**
     * Shared by every method; a Realm instance is bound to the thread that opened it, so calls
     * belong on that thread.
     */
    private final Realm realm;

    public ClubRepository(Realm realm) {
        this.realm = realm;
    }

    /**
     * Incoming admin-club and club lists are merged against the stored ones first. The merge reads
     * the existing lists, so it must run before existing.clearLists().
     */
    public void updateUserInfo(EventModel2 userInfo) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                // When no user record exists yet, findFirst gives null, no merge happens and the
                // mapper receives userInfo unchanged.
                EventModel2 existing = realm.where(EventModel2.class).findFirst();
                if (existing != null) {
                    // A list is merged only when both the stored and the incoming list are
                    // non-null; otherwise the incoming list is kept as given.
                    if (existing.getRealmAdminClubs() != null && userInfo.getAdminClubs() != null) {
                        userInfo.setAdminClubs(mergeCompetitors(existing.getRealmAdminClubs(), userInfo.getAdminClubs()));
                    }

                    if (existing.getRealmClubs() != null && userInfo.getClubs() != null) {
                        userInfo.setClubs(mergeCompetitors(existing.getRealmClubs(), userInfo.getClubs()));
                    }

                    existing.clearLists();
                }
                // The mapper writes inside the same transaction, so an exception here rolls back
                // the clearLists call as well.
                UserInfoMapper.updateUserInfo(realm, userInfo);
            }

            // Keeps the stored logo for incoming entries of the same name that have none.
            private List<Competitor> mergeCompetitors(List<Competitor> existing, List<Competitor> incoming) {
                for (Competitor old : existing) {
                    for (Competitor target : incoming) {
                        // Matching is by name only, across every pair of stored and incoming
                        // entries. A non-null incoming logo is never overwritten, so among several
                        // stored entries with the same name, the first one that has a logo wins.
                        // Example: stored [A with logo x], incoming [A without logo, B] gives
                        // incoming A logo x and leaves B as it was.
                        if (old.getName().equals(target.getName()) && target.getLogoUrl() == null) {
                            target.setLogoUrl(old.getLogoUrl());
                        }
                    }
                }
                // The incoming list is changed in place and returned as the same object.
                return incoming;
            }
        });
    }

    /**
     * Teams go to the admin clubs list and leagues to the clubs list, the same pairing
     * updateUserInfo merges.
     */
    public void addClubToTeams(EventModel2 eventModel, Club club) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                // copyToRealmOrUpdate returns the managed copy of eventModel, so the club lands in
                // the stored list rather than in the passed-in object. The club itself is inserted
                // or updated first, so the list holds a managed row.
                realm.copyToRealmOrUpdate(eventModel).getRealmAdminClubs()
                        .add(realm.copyToRealmOrUpdate(ClubMapper.fromData(club)));
            }
        });
    }

    /**
     * Same steps as addClubToTeams, but the club is appended to the clubs list.
     */
    public void addClubToLeagues(EventModel2 eventModel, Club club) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(eventModel).getRealmClubs()
                        .add(realm.copyToRealmOrUpdate(ClubMapper.fromData(club)));
            }
        });
    }

    public void addClub(EventModel2 eventModel, Club club, Realm.Transaction.OnSuccess success,
                        Realm.Transaction.OnError failure) {
        // Appends the club to the first stored user record's clubs list on Realm's background
        // thread; the outcome arrives through success or failure.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                EventModel2 userInfo = realm.where(EventModel2.class).findFirst();
                userInfo.getRealmClubs().add(realm.copyToRealmOrUpdate(ClubMapper.fromData(club)));
            }
        }, success, failure);
    }

    /**
     * Adds the event to the stored user's favorites, or takes it out of them.
     */
    public void updateFavoriteEvent(String eventId, boolean favorite) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                EventModel2 userInfo = realm.where(EventModel2.class).findFirst();
                // Every matching entry is removed first. A repeated call with favorite true
                // therefore leaves exactly one entry, and favorite false clears any duplicates
                // too.
                userInfo.getRealmFavoriteEvents().where().equalTo("value", eventId).findAll().deleteAllFromRealm();
                if (favorite) {
                    userInfo.getRealmFavoriteEvents().add(realm.copyToRealm(new FavoriteEventRealm(eventId)));
                }
            }
        });
    }

    public EventModel2 getUserInfo() {
        return realm.where(EventModel2.class).findFirst();
    }

    public Observable<EventModel2> observeUserInfo() {
        EventModel2 userInfo = realm.where(EventModel2.class).findFirst();
        // The lookup runs when this method is called, not on subscription; the Observable emits
        // that one value and completes.
        return Observable.just(userInfo);
    }

    public void deleteClub(Club club) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Matches the Competitor row whose id equals the club's id; when no row matches,
                // nothing is deleted.
                Competitor result = realm.where(Competitor.class).equalTo("id", club.getClubID()).findFirst();
                if (result != null) {
                    result.deleteFromRealm();
                }
            }
        });
    }

    public void deleteClubAsync(Club club, Realm.Transaction.OnSuccess success, Realm.Transaction.OnError failure) {
        // Background-thread form of deleteClub; the outcome is sent to success or failure.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Competitor result = realm.where(Competitor.class).equalTo("id", club.getClubID()).findFirst();
                result.deleteFromRealm();
            }
        }, success, failure);
    }
}
