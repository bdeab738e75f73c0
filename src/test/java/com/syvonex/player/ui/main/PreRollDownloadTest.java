package com.syvonex.player.ui.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import app.events3.PreRollCache;
import app.model.PersistedSession;
import backend.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.FileDownloader;
import com.syvonex.player.R;
import com.syvonex.player.ui.feed.EventsListFragment;
import com.syvonex.player.ui.feed.FeedPagerAdapter;
import com.syvonex.player.ui.feed.RowActionsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import start.AppStart;

/** Downloading a played event also downloads its club's pre-roll, in the foreground with the download notification; a
 *  broken-off pre-roll download resumes when the navigation screen does. */
@RunWith(RobolectricTestRunner.class)
public class PreRollDownloadTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // the club has a sponsor's pre-roll for downloaded events
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        seed.getAsJsonArray("clubs").get(0).getAsJsonObject().add("preRolls", JsonParser.parseString("{\"download\":\"media/prerolls/sponsor.mp4\"}"));
        File file = File.createTempFile("seed", ".json");
        Files.writeString(file.toPath(), seed.toString());
        System.setProperty("backend.seed", file.getPath());
        server = AppStart.startBackend();
        System.clearProperty("backend.seed");
        // the system creates and binds the download service the manifest declares when the app asks for it
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        FileDownloader.getImpl().unBindService();
        server.stop();
    }

    @Test
    public void thePreRollDownloadsInTheForegroundWithItsNotificationAndResumesWhenTheAppComesBack() throws Exception {
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(1, -3 * 3_600_000L);
        Application app = activity.getApplication();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        EventsListFragment played = (EventsListFragment) ((FeedPagerAdapter) pager.getAdapter()).getFragment(1);
        RecyclerView list = played.getView().findViewById(R.id.list);
        LoggedInStart.await(() -> {
            list.scrollToPosition(0);
            return AppStart.texts(list, new ArrayList<>()).contains("Match 0");
        });
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = server.baseUrl() + "media/prerolls/sponsor.mp4";
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        synchronized (server) { // the stand-in answers one request at a time: while it is held, the pre-roll downloads
            RowActionsTest.menu(played, list).getMenu().performIdentifierAction(6, 0);
            // the download service goes to the foreground with the download notification, on its channel
            LoggedInStart.await(() -> shadowOf(notifications).getNotification(100) != null);
            Notification notification = shadowOf(notifications).getNotification(100);
            assertEquals(Notification.FLAG_FOREGROUND_SERVICE, notification.flags & Notification.FLAG_FOREGROUND_SERVICE);
            assertEquals(activity.getString(R.string.notification_message_downloading), shadowOf(notification).getContentText());
            assertEquals(activity.getString(R.string.general_downloader_channel_name),
                    notifications.getNotificationChannel(notification.getChannelId()).getName());
            assertEquals(NavigationActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }

        // done, it leaves the foreground; the pre-roll's file is in the app's pre-roll folder, where it plays from
        LoggedInStart.await(() -> shadowOf(notifications).getNotification(100) == null);
        File file = new File(new PreRollCache(activity.getRealm()).resolveLocalPath(url));
        assertEquals(activity.getDir("pre_roll_video", Context.MODE_PRIVATE), file.getParentFile());
        assertArrayEquals(bytes(url), Files.readAllBytes(file.toPath()));

        // another pre-roll's download broke off: its row is left retryable, as the app's listener leaves it
        String other = server.baseUrl() + "media/prerolls/stadium.mp4";
        File broken = new File(file.getParentFile(), "1797000000000.mp4");
        new PreRollCache(activity.getRealm()).savePreRoll(new PersistedSession(other, broken.getPath(), 7, 2, 0));
        // the app goes to the background and comes back: the navigation screen resumes it, in the foreground, into its file
        synchronized (server) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
            LoggedInStart.await(() -> shadowOf(notifications).getNotification(100) != null);
        }
        LoggedInStart.await(() -> shadowOf(notifications).getNotification(100) == null
                && broken.getPath().equals(new PreRollCache(activity.getRealm()).resolveLocalPath(other)));
        assertArrayEquals(bytes(other), Files.readAllBytes(broken.toPath()));
    }

    private static byte[] bytes(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
