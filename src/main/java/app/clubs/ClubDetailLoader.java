package app.clubs;

import api.Api;

import app.error2.ApiRequest;

import schedulers.BackgroundSchedulers;

import rx.Observable;

import requests.ClubsRequestFlags;

/**
 * Loads the details of one club, using the same schedulers and flags as the other club loaders.
 */
public class ClubDetailLoader extends ApiRequest<Api> {

    private final String clubId;

    public ClubDetailLoader(Api api, String clubId) {
        super(BackgroundSchedulers.get(), ClubsRequestFlags.get(), api);
        this.clubId = clubId;
    }

    @Override
    protected Observable createObservable() {
        // The service is called right away with the stored clubId.
        return service.getClubDetails(clubId);
    }
}
