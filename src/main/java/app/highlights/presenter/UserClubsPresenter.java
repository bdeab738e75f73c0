/*
 * Reads the stored user profile from the local Realm database off the main thread and splits the
 * user's clubs into admin, joined and pending lists for a UserClubsView. start cancels any earlier
 * read and opens a fresh Realm instance on an io thread, closing it in every case. The mapped User
 * is delivered on the Android main thread. Clubs in the admin list are left out of the other two,
 * and clubs with any other status are dropped. destroy cancels the read and nulls the view.
 */
package app.highlights.presenter;

import android.util.Log;

import app.events3.ClubRepository;
import app.player.control.Lifecycle;
import app.util.AppUtils;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserClubsPresenter implements Lifecycle {

    private UserClubsView view;
    private Subscription subscription;

    public UserClubsPresenter(UserClubsView view) {
        AppUtils.checkNotNull(view);
        this.view = view;
    }

    @Override
    public void destroy() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        view = null;
    }

    @Override
    public void start() {

        // Cancels an earlier read, so each start leaves at most one running.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        subscription = Observable.create(new Action1<Emitter<User>>() {
            @Override
            public void call(Emitter<User> emitter) {
                // A Realm instance may be used only on the thread that opened it, so it is opened
                // and closed inside this block and only the mapped User leaves it.
                Realm realm = null;
                try {
                    realm = Realm.getDefaultInstance();
                    Log.d("Realm", "Realm opened in:" + this + ". Thread:" + Thread.currentThread().getId());

                    ClubRepository repository = new ClubRepository(realm);
                    emitter.onNext(UserInfoMapper.fromModel(repository.getUserInfo()));
                    emitter.onCompleted();
                } catch (Exception e) {
                    // Any failure here, including in mapping, reaches the error callback, which
                    // shows a generic error.
                    emitter.onError(e);
                } finally {
                    if (realm != null && !realm.isClosed()) {
                        realm.close();
                        Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
                    }
                }
            }
        }, Emitter.BackpressureMode.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<User>() {
            @Override
            public void call(User user) {
                if (view != null) {
                    view.showUser(user);
                    view.showAdminClubs(user.getAdminClubs());
                    final List<Club> clubs = new ArrayList<>();
                    final List<Club> pendingClubs = new ArrayList<>();

                    for (Club club : user.getClubs()) {
                        // Admin clubs are matched with equals, so a club shown as admin is not
                        // repeated as joined or pending.
                        if (user.getAdminClubs() != null && user.getAdminClubs().contains(club))
                            continue;

                        // Example: A is JOINED and also admin, B is PENDING and C is OTHER; the
                        // joined list is empty, the pending list holds B, and C is dropped.
                        if (club.getStatus() == ClubStatus.JOINED) {
                            clubs.add(club);
                        } else if (club.getStatus() == ClubStatus.PENDING) {
                            pendingClubs.add(club);
                        }
                    }

                    view.showPendingClubs(pendingClubs);
                    view.showJoinedClubs(clubs);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                if (view != null) {
                    view.showGenericError();
                }
            }
        });
    }
}
