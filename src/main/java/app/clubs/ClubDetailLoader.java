/*
 * Requests one club's details through ApiRequest, using the schedulers from BackgroundSchedulers.
 */
package app.clubs;

import api.Api;

import app.error2.ApiRequest;

import schedulers.BackgroundSchedulers;

import rx.Observable;


public class ClubDetailLoader extends ApiRequest<Api> {

    private final String clubId;

    public ClubDetailLoader(Api api, String clubId) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), api);
        this.clubId = clubId;
    }

    @Override
    protected Observable buildObservable() {
        // The service call happens as soon as buildObservable runs, unlike ClubInfoLoader, which
        // defers it.
        return service.getClubDetails(clubId);
    }
}
