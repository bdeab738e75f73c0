/*
 * Drives the clip-created push end to end against a local backend that is started before each test
 * and stopped after it. A clip is made through the app's CutClipsApi and a push naming it is
 * delivered. The notification's PendingIntent is then fired, and the recorded service intent is
 * run through AlleTorHandlerService by hand. After that, the main activity's fragment manager
 * holds the clip dialog under the tag "save_cut_clip_dialog". The first test takes that dialog
 * through share, rename and delete, checking each step on the server; the second backgrounds the
 * activity, taps two notifications and checks that the dialog shown on return belongs to the later
 * one.
 */
package com.syvonex.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.test.platform.app.InstrumentationRegistry;

import api.CutClipsApi;
import app.dortatia.EditClipDialogFragment;
import app.event.gson.EventGsonProvider;
import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.events.CutClipData;
import com.syvonex.player.ui.clubs.ClubsTestSteps;
import com.syvonex.player.ui.main.LoggedInStart;
import di.CommonFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import start.AppStart;

/** A clip-created push's notification opens the clip dialog on the clip from the server; share by link, rename and delete reach it. */
@RunWith(RobolectricTestRunner.class)
public class ClipDialogTest {
    /**
     * The backend both tests read their first event from and check clip changes against.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startBackend();
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, since JUnit calls @After methods regardless
        // of the outcome.
        server.stop();
    }

    @Test
    public void theNotificationOpensTheClipWhichIsSharedRenamedThenDeleted() throws Exception {
        // Launches the logged-in main activity; the second argument works out to -10,800,000 ms,
        // three hours.
        Activity main = LoggedInStart.launch(1, -3 * 3_600_000L);
        CommonFactory f = SyvonexApplication.getInstance().getCommonFactory();
        // Built from the application's own factory and current access token, so the test's
        // requests carry the logged-in user's token.
        CutClipsApi clips = f.getServiceFactory().getRxServiceWithConverter(f.getApiHelper(), CutClipsApi.class,
                f.getTokenStore().getAccessToken(), EventGsonProvider.INSTANCE.selectGson(false));
        String eventId = server.events().get(0).get("id").getAsString();
        // toBlocking().first() waits for the created clip; its server id is what the push, the
        // link check and every later lookup key on.
        String clipId = clips.createCloudClip(new CutClipData("Corner kick", eventId, 60_000, 90_000, "hd", null)).toBlocking().first().getId();

        // Returns only once the dialog shows "Corner kick", the name the clip was created with.
        EditClipDialogFragment dialog = tapClipNotification(main, clipId, "Corner kick");
        // share by link: the clip's public link from the stand-in goes out in a text a chat app on the device takes
        ComponentName chat = new ComponentName("org.chat", "org.chat.Send");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity and its ACTION_SEND text/plain filter give the share intent something to
        // resolve to on Robolectric's package manager.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(chat, send);
        dialog.getView().findViewById(R.id.action_share_clip).performClick();
        // The popup is read by reflection from the dialog's shareMenu and exists only after the
        // click has been handled, so the test polls for it before picking item id 9 from it.
        LoggedInStart.await(() -> field(field(dialog, "shareMenu"), "popupMenu") != null);
        ((PopupMenu) field(field(dialog, "shareMenu"), "popupMenu")).getMenu().performIdentifierAction(9, 0);
        // Peeking leaves the started intent in place so the next line can take it.
        LoggedInStart.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // The shared text is parsed as a URI and the clip's link is taken from its "$desktop_url"
        // query parameter.
        String link = Uri.parse(shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT)).getQueryParameter("$desktop_url");
        try (InputStream in = new URL(link).openStream()) {
            // Fetching that link must return a body that mentions the clip's id.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(clipId));
        }

        ((EditText) dialog.getView().findViewById(R.id.name_input)).setText("Header goal");
        // Confirming sends the new name; the wait then polls the server until getCutClip reports
        // it.
        dialog.getView().findViewById(R.id.action_ok).performClick();
        LoggedInStart.await(() -> "Header goal".equals(clips.getCutClip(clipId).toBlocking().first().getAttributes().getName()));

        // A second push for the same clip must open the dialog already showing the new name, which
        // tapClipNotification asserts before delete is clicked and the confirmation's positive
        // button pressed.
        tapClipNotification(main, clipId, "Header goal").getView().findViewById(R.id.action_delete_clip).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The unfiltered list is empty only once this clip, the one clip this test created, has
        // been deleted.
        LoggedInStart.await(() -> clips.getCutClips(java.util.Map.of()).toBlocking().first().getData().isEmpty());
    }

    @Test
    public void twoClipPushesTappedWhileTheAppIsInTheBackgroundShowTheLastClipOnReturn() throws Exception {
        Activity main = LoggedInStart.launch(1, -3 * 3_600_000L);
        CommonFactory f = SyvonexApplication.getInstance().getCommonFactory();
        CutClipsApi clips = f.getServiceFactory().getRxServiceWithConverter(f.getApiHelper(), CutClipsApi.class,
                f.getTokenStore().getAccessToken(), EventGsonProvider.INSTANCE.selectGson(false));
        String eventId = server.events().get(0).get("id").getAsString();
        String corner = clips.createCloudClip(new CutClipData("Corner kick", eventId, 60_000, 90_000, "hd", null)).toBlocking().first().getId();
        // Two clips of one event with different names, so the dialog's name field tells which push
        // was handled last.
        String free = clips.createCloudClip(new CutClipData("Free kick", eventId, 120_000, 150_000, "hd", null)).toBlocking().first().getId();

        // the user leaves the app (home): the main screen is paused and stopped, then both clips' notifications are tapped
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // Pause, then stop, in the order the framework uses when the app leaves the screen; both
        // pushes are then handled while the activity is stopped.
        device.callActivityOnPause(main);
        device.callActivityOnStop(main);
        pushAndTap(corner, "Corner kick");
        pushAndTap(free, "Free kick");
        // back in the app: the main screen comes to the front again and shows the clip dialog of the last tap
        device.callActivityOnRestart(main);
        // Restart, start and resume follow the framework's order for a stopped activity coming
        // back.
        device.callActivityOnStart(main);
        device.callActivityOnResume(main);
        // The dialog is looked up only once the resumed activity has added it under that tag.
        LoggedInStart.await(() -> ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("save_cut_clip_dialog") != null);
        EditClipDialogFragment dialog = (EditClipDialogFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("save_cut_clip_dialog");
        LoggedInStart.await(() -> dialog.getView() != null);
        // "Free kick" came from the second tap, so this fails if the first tap's dialog is the one
        // shown.
        assertEquals("Free kick", ((EditText) dialog.getView().findViewById(R.id.name_input)).getText().toString());
    }

    /**
     * Reads a field from the object's runtime class only, since getDeclaredField does not search
     * superclasses; reflection failures become an AssertionError carrying the cause.
     */
    private static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The push as the app receives it, then a tap on its notification: the system starts the service it carries. */
    public static EditClipDialogFragment tapClipNotification(Activity main, String clipId, String name) throws Exception {
        // Waits for the dialog, then for its view, before reading the name field; the name check
        // proves the dialog shows the clip the push named.
        pushAndTap(clipId, name);
        LoggedInStart.await(() -> ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("save_cut_clip_dialog") != null);
        EditClipDialogFragment dialog = (EditClipDialogFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("save_cut_clip_dialog");
        LoggedInStart.await(() -> dialog.getView() != null);
        assertEquals(name, ((EditText) dialog.getView().findViewById(R.id.name_input)).getText().toString());
        return dialog;
    }

    /** The clip-created push as the app receives it and a tap on its notification, which starts the clip handler service. */
    private static void pushAndTap(String clipId, String name) throws Exception {
        // The message built here is the exact text the notification filter below matches, so both
        // must use the same name.
        ClubsTestSteps.push("clip-created", "{\"message\":\"Clip " + name + " is ready\"}", "clipId", clipId);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // findFirst().get() throws NoSuchElementException when no posted notification has that
        // text; with two for the same name it takes whichever the manager lists first.
        Notification notification = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> ("Clip " + name + " is ready").contentEquals(n.extras.getCharSequence(Notification.EXTRA_TEXT))).findFirst().get();
        // Under Robolectric, sending the PendingIntent only records the service start; the next
        // line takes that recorded intent.
        notification.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The service is not run for the test, so it is built with the tapped intent, created and
        // given one start command (flags 0, start id 1).
        Robolectric.buildService(AlleTorHandlerService.class, tap).create().startCommand(0, 1);
    }
}
