/*
 * Fetches one club's details from the server and passes them to a ClubInfoView, either plainly or
 * tagged with a ClubTarget that tells the view which case the result is for. The constructor
 * builds an Api client from the factory's service factory and access token. Each load creates a
 * ClubInfoLoader, and its result goes to the inner ClubInfoSubscriber. start reloads the club
 * given at construction or by the last loadClubInfo call, without a target.
 */
package app.highlights.presenter;

import app.api.ApiHelper;
import app.clubs.ClubInfoLoader;
import app.error2.DefaultErrorSubscriber;
import app.error2.UseCase;
import app.event.gson.EventGsonProvider;
import app.player.control.ErrorView;
import app.player.control.Lifecycle;
import api.Api;
import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.api.model.clubs.GetClubInfoEntity;
import di.CommonFactory;
import errorhandling.ExceptionProcessor;

public class ClubInfoPresenter implements Lifecycle {

    private Api api;
    /**
     * Holds only the most recent loader, and destroy unsubscribes just this one.
     */
    private UseCase subscription;
    private ExceptionProcessor scheduler;
    private ClubInfoView<ClubTarget> view;
    private String clubId;

    public ClubInfoPresenter(ClubInfoView<ClubTarget> view, CommonFactory component) {
        // With no club id, start does nothing until loadClubInfo supplies one.
        this(view, component, null);
    }

    public ClubInfoPresenter(ClubInfoView<ClubTarget> view, CommonFactory component, String clubId) {
        ApiHelper api = component.getApiHelper();
        this.clubId = clubId;
        String userId = component.getTokenStore().getAccessToken();
        this.view = view;
        this.api = component.getServiceFactory().getRxServiceWithConverter(api, Api.class, userId, EventGsonProvider.INSTANCE.getGson());
        this.scheduler = component.getExceptionProcessor();
    }


    public void loadClubInfo(String clubId, ClubTarget purpose) {
        // The id is stored even when null, so a later start with a null id skips loading.
        this.clubId = clubId;
        if (this.clubId != null) {
            subscription = new ClubInfoLoader(api, clubId);
            subscription.execute(new ClubInfoSubscriber(view, purpose));
        }
    }

    @Override
    public void destroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void start() {
        if (clubId != null) {
            subscription = new ClubInfoLoader(api, clubId);
            subscription.execute(new ClubInfoSubscriber(view));
        }
    }


    /**
     * When a target is set, both success and failure go to showClubInfoForPurpose; without one, a
     * failure falls back to the generic error.
     */
    private class ClubInfoSubscriber extends DefaultErrorSubscriber<GetClubInfoEntity> {
        private final ClubTarget purpose;

        ClubInfoSubscriber(ErrorView errorView) {
            super(errorView, "GetClubInfoSubscriber", scheduler);
            this.purpose = null;
        }

        ClubInfoSubscriber(ErrorView errorView, ClubTarget purpose) {
            super(errorView, "GetClubInfoSubscriber", scheduler);
            this.purpose = purpose;
        }

        @Override
        public void onNext(GetClubInfoEntity getClubInfoEntity) {
            super.onNext(getClubInfoEntity);

            ClubEntity data = getClubInfoEntity.getData();
            // A response without data leaves the view untouched and reports nothing.
            if (data == null)
                return;

            if (view != null) {
                if (purpose != null)
                    view.showClubInfoForPurpose(data, purpose);
                else
                    view.showClubInfo(data);
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            if (view != null) {
                // With a target, the view gets null data so it can handle the failure for that
                // target; without one, only the error view reacts.
                if (purpose != null)
                    view.showClubInfoForPurpose(null, purpose);
                else {
                    if (getErrorView() != null) {
                        getErrorView().showGenericError();
                    }
                }
            }
        }
    }
}
