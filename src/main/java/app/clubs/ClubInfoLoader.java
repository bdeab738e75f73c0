package app.clubs;

import com.syvonex.player.core.api.model.clubs.GetClubInfoEntity;

import api.Api;

import app.error2.ApiRequest;

import schedulers.BackgroundSchedulers;

import rx.Observable;
import rx.functions.Func0;


/**
 * Fetches the info for one club, using the background schedulers.
 */
public class ClubInfoLoader extends ApiRequest<Api> {

    private final String clubId;

    public ClubInfoLoader(Api api, String clubId) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), api);

        this.clubId = clubId;
    }

    @Override
    protected Observable buildObservable() {
        // The service call sits inside the factory, so it is made only when the factory is
        // invoked, not when buildObservable returns.
        return Observable.defer(new Func0<Observable<GetClubInfoEntity>>() {
            @Override
            public Observable<GetClubInfoEntity> call() {
                return service.getClubInfo(clubId);
            }
        });
    }
}
