/*
 * Requests a club by its id through ApiRequest, using the same schedulers as the other club
 * loaders.
 */
package app.clubs;

import api.Api;

import app.error2.ApiRequest;

import schedulers.BackgroundSchedulers;

import rx.Observable;


public class ClubIdLoader extends ApiRequest<Api> {

    public final String clubId;

    /**
     * Takes clubId before api, the reverse of ClubDetailLoader's argument order.
     */
    public ClubIdLoader(String clubId, Api api) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), api);

        this.clubId = clubId;
    }

    @Override
    protected Observable buildObservable() {
        return service.getClubById(clubId);
    }
}
