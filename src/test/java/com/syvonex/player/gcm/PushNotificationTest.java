/*
 * Delivers two push messages to a logged-in app and checks the notifications they post. The event
 * notification's content intent is sent, and the service it starts is run by hand. The test then
 * waits for the event screen and checks its text. The clip notification's intent is only inspected
 * for its target service and start option.
 */
package com.syvonex.player.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import backend.BackendServer;
import com.syvonex.player.service.AlleTorHandlerService;
import com.syvonex.player.ui.clubs.ClubsTestSteps;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.login.StartFlow;
import com.syvonex.player.ui.main.LoggedInStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import start.AppStart;

/** Push messages post notifications: an event's opens the event through its service, a clip's starts the clip handler. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anEventPushNotificationOpensTheEventAndAClipPushCarriesTheClipHandler() throws Exception {
        // Launches a logged-in main screen with one event from the backend.
        Activity main = LoggedInStart.launch(1, -600_000L);
        // The event id comes from the backend, so the push names an event that actually exists.
        String eventId = server.events().get(0).get("id").getAsString();
        ClubsTestSteps.push("vod-event-start", "{\"message\":\"Match 0 is on\"}", "eventId", eventId);
        ClubsTestSteps.push("clip-created", "{\"message\":\"Your clip is ready\"}", "clipId", "clip-9");

        // a tap on the event's notification: the system starts the service its intent names
        notification("Match 0 is on").contentIntent.send();
        // Robolectric records a started service rather than running it, so the test takes the
        // intent the notification started.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Builds the named service with that intent and runs onCreate, then onStartCommand with
        // flags 0 and start id 1.
        Robolectric.buildService(Class.forName(tap.getComponent().getClassName()).asSubclass(Service.class), tap).create().startCommand(0, 1);
        Activity event = StartFlow.until(main, EventActivity.class);
        assertTrue(AppStart.texts(event.getWindow().getDecorView(), new ArrayList<>()).contains("Match 0"));

        // Reads the pending intent's saved intent without sending it.
        Intent clipTap = shadowOf(notification("Your clip is ready").contentIntent).getSavedIntent();
        assertEquals(AlleTorHandlerService.class.getName(), clipTap.getComponent().getClassName());
        // The default of -1 makes a missing extra fail against 2.
        assertEquals(2, clipTap.getIntExtra("extraStartOption", -1));
    }

    private static Notification notification(String text) {
        // Matches on the notification's main text. contentEquals compares any CharSequence, and
        // the search throws if nothing matches.
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            if (text.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT))) {
                return n;
            }
        }
        throw new AssertionError("no notification " + text);
    }
}
