package app.clubs;

import com.syvonex.player.core.api.model.clubs.GetClubInfoEntity;

import api.Api;

import app.error2.ApiRequest;

import schedulers.BackgroundSchedulers;

import rx.Observable;

import requests.ClubsRequestFlags;

/**
 * Fetches the info for one club, using the background schedulers and the clubs request flags.
 */
public class ClubInfoLoader extends ApiRequest<Api> {

    private final String clubId;

    public ClubInfoLoader(Api api, String clubId) {
        super(BackgroundSchedulers.get(), ClubsRequestFlags.get(), api);

        this.clubId = clubId;
    }

    @Override
    protected Observable createObservable() {
        // The service call sits inside the factory, so it is made only when the factory is
        // invoked, not when createObservable returns.
        return Observable.k(new functions.ValueFactory<Observable<GetClubInfoEntity>>() {
            @Override
            public Observable<GetClubInfoEntity> call() {
                return service.getClubInfo(clubId);
            }
        });
    }
}
