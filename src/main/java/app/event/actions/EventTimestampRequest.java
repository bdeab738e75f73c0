/*
 * Asks the event service for the timestamp of one event at a given time, and derives the camera
 * type and quality tag from the play mode. The constructor passes the id and play mode through
 * AppUtils.checkNotNull before storing them.
 */
package app.event.actions;

import com.syvonex.player.core.api.model.events.Timestamp;
import com.syvonex.player.sdk.StreamType;

import api.EventService;

import app.error2.ApiRequest;
import app.events3.EventStore;
import app.util.AppUtils;


import rx.Observable;

import schedulers.BackgroundSchedulers;

public class EventTimestampRequest extends ApiRequest<EventService> {
    public final String eventId;
    public final long timestamp;
    public final StreamType playMode;

    public EventTimestampRequest(EventService eventService, String eventId, long timestamp, StreamType playMode) {
        super(BackgroundSchedulers.get(), BackgroundSchedulers.mainScheduler(),  eventService);

        AppUtils.checkNotNull(eventId, "Id of the event is null");
        AppUtils.checkNotNull(playMode, "Play mode is null");
        this.eventId    = eventId;
        this.timestamp  = timestamp;
        this.playMode   = playMode;
    }

    @Override
    protected Observable<Timestamp> buildObservable() {

        StreamType playMode = this.playMode;
        // HD mode maps to the "pano" camera string, and any other mode maps to "hd".
        String cameraType = (playMode == StreamType.HD)?"pano":"hd";
        String qualityTag = EventStore.qualityTag(playMode);

        return service.getTimestamp(eventId, qualityTag, cameraType, timestamp);
    }
}
