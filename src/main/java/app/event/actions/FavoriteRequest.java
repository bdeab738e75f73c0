/*
 * Turns a fixed favorite flag into one of two service calls for an event. True posts a
 * FavoriteData built from the id to addFavorite, and false passes the bare id to deleteFavorite.
 */
package app.event.actions;

import android.util.Log;

import com.syvonex.player.core.api.model.events.FavoriteData;

import api.EventService;

import app.error2.ApiRequest;


import rx.Observable;

import schedulers.BackgroundSchedulers;

/**
 * Creates the request that adds the event to the favorites or deletes it from them.
 */


public class FavoriteRequest extends ApiRequest<EventService> {
    private final String logTag = FavoriteRequest.class.getSimpleName();
    private final String eventId;
    /**
     * This is fixed at construction, so rebuilding the observable always repeats the same add or
     * delete.
     */
    public final boolean favorite;

    public FavoriteRequest(String eventId, boolean favorite, EventService service) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(), service);
        this.eventId = eventId;
        this.favorite = favorite;
    }

    @Override
    protected Observable buildObservable() {
        Observable event = null;
        if(favorite) {
            Log.d( logTag, "add_Favorite" );
            event = service.addFavorite(new FavoriteData(eventId));
        }
        else {
            Log.d( logTag, "delete_Favorite" );
            event = service.deleteFavorite(eventId);
        }

        return event;
    }


}
