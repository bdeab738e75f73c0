/*
 * Leaves clubs on the server and, on success, removes them from the local Realm store before
 * telling a ClubLeaveView. Each leaveClub call starts a ClubDetailLoader kept in subscriptions.
 * Its LeaveClubSubscriber deletes the club asynchronously, tracks a "LeaveClub" analytics event,
 * and removes itself from the list on completion or error. destroy unsubscribes every running
 * request and nulls the view, so callbacks that arrive later change nothing on screen. start does
 * nothing.
 */
package app.highlights.presenter;

import android.util.Log;

import analytics.EventBuilder;
import api.Api;
import app.api.ApiHelper;
import app.clubs.ClubDetailLoader;
import app.error2.DefaultErrorSubscriber;
import app.error2.UseCase;
import app.event.gson.EventGsonProvider;
import app.events3.ClubRepository;
import app.player.control.Lifecycle;
import app.util.AppUtils;
import com.syvonex.player.core.api.model.clubs.LeaveClubEntity;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;

import di.CommonFactory;
import io.realm.Realm;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LeaveClubPresenter implements Lifecycle {

    private final CommonFactory component;
    private final ClubRepository store;
    private ClubLeaveView view;
    private final Api api;
    /**
     * Requests still running, one per leaveClub call; nothing stops two leaves for the same club
     * running at once.
     */
    private final List<UseCase> subscriptions;

    public LeaveClubPresenter(CommonFactory component, ClubRepository clubRepository,
                              ClubLeaveView ClubLeaveView) {
        // Both the factory and the view are checked for null before they are kept.
        AppUtils.checkNotNull(component);
        String userId = component.getTokenStore().getAccessToken();
        this.subscriptions = new LinkedList<>();
        this.store = clubRepository;
        this.component = component;
        ApiHelper apiHelper = component.getApiHelper();
        AppUtils.checkNotNull(ClubLeaveView);
        this.view = ClubLeaveView;
        this.api = component.getServiceFactory().getRxServiceWithConverter(apiHelper, Api.class, userId, EventGsonProvider.INSTANCE.getGson());
    }

    public void leaveClub(Club club) {
        // After destroy the view is null, so leave requests are ignored.
        if (view != null) {

            UseCase loader = new ClubDetailLoader(api, club.getClubID());
            subscriptions.add(loader);
            loader.execute(new LeaveClubSubscriber(loader, store, club));
        }
    }

    @Override
    public void destroy() {

        Iterator<UseCase> iterator = subscriptions.iterator();
        while (iterator.hasNext()) {
            iterator.next().unsubscribe();
            iterator.remove();
        }

        view = null;
    }

    @Override
    public void start() {

    }


    private class LeaveClubSubscriber extends DefaultErrorSubscriber<LeaveClubEntity> {
        private final UseCase request;
        private final ClubRepository store;
        private final Club club;

        LeaveClubSubscriber(UseCase request, ClubRepository store, Club club) {
            super(view, "LeaveClubSubscriber", component.getExceptionProcessor(), true);
            this.request = request;
            this.store = store;
            this.club = club;
        }

        @Override
        public void onNext(LeaveClubEntity leaveClubEntity) {
            super.onNext(leaveClubEntity);

            // The club is marked OTHER and the view is told only after the local delete succeeds.
            // If the delete fails, a leave error is shown even though the server call succeeded.
            store.deleteClubAsync(club, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    club.setStatus(ClubStatus.OTHER);
                    if (view != null)
                        view.showClubLeft(club);
                }
            }, new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                    Log.e("DefaultErrorSubscriber", "Realm couldn't remove club from db", error);
                    if (view != null)
                        view.showLeaveError(club);
                }
            });

            // Tracked whether or not the view is still attached.
            component.getMixpanel().track("LeaveClub", new EventBuilder(component.getExceptionLogger())
                    .withProperty("ClubName", club.getName())
                    .build());
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            subscriptions.remove(request);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            subscriptions.remove(request);

            // A server failure leaves the local store untouched and reports the error for this
            // club.
            if (view != null)
                view.showLeaveError(club);
        }
    }
}
