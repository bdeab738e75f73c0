/*
 * Started service that takes an event id and label from its start intent and hands them to an
 * EventPresenter, then acts as that presenter's view. When the presenter delivers an event with at
 * least one playable URL, the service opens EventActivity in a new task; otherwise it shows a
 * not-available or not-exists message through the toast facade. Without an event id it goes
 * straight to onPlayerReady, which shows the not-available message. Binding is refused.
 */
package com.syvonex.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.R;
import com.syvonex.player.core.api.model.events.EventsLabelStatus;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.ui.event.EventActivity;

import app.events.presenter.EventPlayerView;
import app.events.presenter.EventPresenter;

import di.CommonFactory;

public class EventAcquiringService extends Service implements EventPlayerView {

    public static final String TAG = "EventAcquiringService";

    private CommonFactory commonFactory;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("use startService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        if (intent != null) {
            String eventId = intent.getStringExtra("extraEventId");
            // The factory is assigned only here, and every callback below uses it, so callbacks
            // work only after a start command with a non-null intent.
            commonFactory = SyvonexApplication.getInstance().getCommonFactory();
            if (eventId != null) {
                String eventLabelExtra = intent.getStringExtra("extraEventLabel");
                // The presenter starts at once and reports back through showEvent, onEventReset or
                // the other view callbacks on this service.
                new EventPresenter(commonFactory, this, eventId, EventLabel.Companion.fromString(eventLabelExtra)).start();
            } else {
                onPlayerReady();
            }
        }
        // If the process is killed, the system does not recreate the service to deliver this
        // intent again.
        return START_NOT_STICKY;
    }

    @Override
    public void showEvent(Event event) {
        // 2 = personal highlights, 1 = VOD, 0 = live
        final int pageType;
        // The personal-highlights label is checked first, so it wins over status: that label with
        // status VOD still gives page type 2.
        if (event.getEventLabel() == EventLabel.PLAYER_PERSONAL_HIGHLIGHTS_EVENTS) {
            pageType = 2;
        } else if (event.getEventsLabelStatus() == EventsLabelStatus.VOD) {
            pageType = 1;
        } else {
            pageType = 0;
        }
        // The event opens if either the HD or the pano URL is present; only when both are null is
        // the message shown instead.
        if (event.getHdUrl() == null && event.getPanoUrl() == null) {
            commonFactory.getToastFacade().setGravity(R.string.error_event_is_not_available_notification, 1, 1);
        } else {
            Intent startIntent;
            if (pageType == 2) {
                startIntent = EventActivity.Companion.createNotificationIntent(this, event, pageType, 1, true);
            } else {
                startIntent = EventActivity.Companion.createNotificationIntent(this, event, pageType, 1, true);
            }
            // A service is not an Activity context, so NEW_TASK is needed to start an activity
            // from it; CLEAR_TOP removes activities that sit above an existing instance.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(startIntent);
        }
    }

    @Override
    public void onEventReset() {
        commonFactory.getToastFacade().setGravity(R.string.error_event_not_exists, 1, 1);
    }

    @Override
    public void onErrorReceived() {

    }

    @Override
    public void showError(String error) {

    }

    @Override
    public void onPlayerReady() {
        commonFactory.getToastFacade().setGravity(R.string.error_event_is_not_available_notification, 1, 1);
    }
}
