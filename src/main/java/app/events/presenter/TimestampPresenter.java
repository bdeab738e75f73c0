/*
 * Turns a requested timestamp and stream type into a seek on the view, first asking the event
 * service for the matching presentation timestamp. Callers must call setTimestamp before start,
 * which null-checks both values. start cancels any earlier request and seeks straight to 0 for a
 * negative timestamp. Otherwise it runs an EventTimestampRequest whose subscriber seeks to the
 * returned pts, or to the requested timestamp on error. The seeking flag, shared with the
 * subscriber, marks a request in flight and backs isSeekingActive; destroy unsubscribes and
 * detaches the view.
 */
package app.events.presenter;

import android.util.Log;

import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.api.model.events.Timestamp;
import com.syvonex.player.sdk.StreamType;

import api.EventService;
import app.api.ApiHelper;
import app.error2.DefaultErrorSubscriber;
import app.event.actions.EventTimestampRequest;
import app.event.gson.EventGsonProvider;
import app.player.control.Lifecycle;
import app.util.AppUtils;
import di.CommonFactory;

public class TimestampPresenter implements Lifecycle {

    public static final String                        TAG            = "g";
    public final        String                        videoId;
    private final       String                        streamId;
    private final       ApiHelper                     apiService;
    private final CommonFactory appComponent;
    private       TimestampView                       view;
    private       EventTimestampRequest seekTask;
    private       Long                                timestamp;
    private       StreamType                          playMode;
    private       boolean                             seeking        = false;

    public TimestampPresenter(TimestampView view, CommonFactory appComponent, String videoId) {

        AppUtils.checkNotNull(view, "View cannot be null on presenter creation..");

        this.view = view;
        // Access token from the token store, passed to the service factory when the event service
        // is built.
        this.streamId = appComponent.getTokenStore().getAccessToken();
        this.apiService = appComponent.getApiHelper();
        this.videoId = videoId;
        this.appComponent = appComponent;
    }

    public boolean isSeekingActive() {
        // True only from a successful execute in start until the subscriber's onNext or onError.
        return seekTask != null && seeking;
    }

    public void setTimestamp(long timestamp, StreamType playMode) {
        this.timestamp = timestamp;
        this.playMode = playMode;
    }

    @Override
    public void destroy() {
        if (seekTask != null) {
            // Unsubscribing keeps callbacks from reaching the view after destroy.
            seekTask.unsubscribe();
        }
        seeking = false;
        view = null;
    }

    @Override
    public void start() {

        AppUtils.checkNotNull(timestamp, "Specify the timestamp to be used");
        AppUtils.checkNotNull(playMode, "Specify the play mode to be used");

        // Cancels any earlier request so only the latest start can move the view.
        if (seekTask != null) {
            seekTask.unsubscribe();
        }
        seeking = false;

        // A negative timestamp skips the request, e.g. -1 seeks straight to position 0.
        if (timestamp < 0L) {
            if (view != null) {
                view.seekTo(playMode, 0);
            }
            return;
        }

        // Built anew on each start from the access token and a Gson instance chosen by
        // EventGsonProvider.
        final EventService service = appComponent.getServiceFactory().getRxServiceWithConverter(apiService, EventService.class, streamId, EventGsonProvider.INSTANCE.selectGson(false));
        seekTask = new
                EventTimestampRequest(service, videoId, timestamp, playMode);

        // Without a view the request object is still created but never executed, and seeking stays
        // false.
        if (view != null) {
            seekTask.execute(new TimestampSubscriber(view, playMode, timestamp));
            seeking = true;
        } else {
            Log.w(TAG, "start. view is null. Cannot proceed..");
        }
    }

    /**
     * Inner class so it can clear the presenter's seeking flag and reach appComponent.
     */
    private class TimestampSubscriber extends DefaultErrorSubscriber<Timestamp> {

        private final StreamType   playMode;
        private       TimestampView view;

        /**
         * The timestamp that was requested, used as the seek target when the lookup fails.
         */
        private final long fallbackTimestamp;

        TimestampSubscriber(final TimestampView view, final StreamType playMode, final long fallbackTimestamp) {
            super(view, TAG, appComponent.getExceptionProcessor());

            this.playMode = playMode;
            this.view = view;
            this.fallbackTimestamp = fallbackTimestamp;
        }

        @Override
        public void onNext(Timestamp timestamp) {
            if (view != null) {
                view.seekTo(playMode, timestamp.getPts());
            }
            seeking = false;
        }


        @Override
        public void onError(Throwable e) {
            if (view != null) {
                // The error message is shown only while connected; offline failures give no
                // message, but the fallback seek still happens.
                if (appComponent.getConnectivityChecker().isConnected()) {
                    view.showError(SyvonexApplicationCore.getInstance().getComponent().getErrorMessage
                            (e));
                }
                view.seekTo(playMode, fallbackTimestamp);
            }
            seeking = false;
        }
    }
}
