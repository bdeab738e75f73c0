package com.syvonex.player.ui.clips;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.clips.ClipsListFragment;
import app.core.RealmProvider;
import app.events3.PersonalClipRepository;
import app.realm.RealmDbHelper;
import app.util.AppUtils;
import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper;
import com.syvonex.player.ui.main.LoggedInStart;
import com.syvonex.player.ui.main.NavigationActivity;
import menu.ClipPopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import start.AppStart;

/** My clips: a clip's file is downloaded from the long-press menu, the row shows it, "delete download" removes it; a clip's file is shared. */
@RunWith(RobolectricTestRunner.class)
public class ClipDownloadTest {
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
    public void aClipIsDownloadedShownAndItsDownloadDeleted() throws Exception {
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(1, -7_200_000L);
        String clipId = MyClipsTest.cutClip(server, "Goal");
        ClipsListFragment clips = MyClipsTest.myClips(activity, "Goal");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the system's download ids start at 1, as its provider's rows do (the app takes 0 for "none"); Robolectric's at 0
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        downloads.enqueue(new DownloadManager.Request(android.net.Uri.parse(server.baseUrl())));
        MyClipsTest.card(clips.getView(), "Goal").findViewById(R.id.more_option_icon).performClick();
        MyClipsTest.pick(clips, ClipPopupMenu.DOWNLOAD);

        // the system's download service: fetches the clip's file to where the app asked for it and reports it done
        LoggedInStart.await(() -> shadowOf(downloads).getRequestCount() == 2);
        long id = 1;
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals(server.baseUrl() + "media/clips/" + clipId + ".mp4", shadowOf(request).getUri().toString());
        File file = new File(shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, file.toPath());
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));

        // the row shows the clip downloaded: 20 s of the stand-in's media landed
        LoggedInStart.await(() -> MyClipsTest.card(clips.getView(), "Goal").findViewById(R.id.vod_downloaded_event).getVisibility() == View.VISIBLE);
        assertTrue(String.valueOf(file.length()), file.length() > 10_000);

        // "delete download" from the same menu removes the file and the mark
        Thread.sleep(1100); // the menu is behind the list's click throttle
        MyClipsTest.card(clips.getView(), "Goal").findViewById(R.id.more_option_icon).performClick();
        MyClipsTest.pick(clips, ClipPopupMenu.DELETE_DOWNLOAD);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedInStart.await(() -> !file.exists()
                && MyClipsTest.card(clips.getView(), "Goal").findViewById(R.id.vod_downloaded_event).getVisibility() == View.GONE);
    }

    /** A clip cut on the device from a downloaded event is shared as its file: the share carries a content URI that opens it. */
    @Test
    public void aClipCutOnTheDeviceIsSharedAsItsFile() throws Exception {
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(1, -7_200_000L);
        // as on a device, the public folders lie in the external storage (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // the player's recorder (its native recording can't run here) saved a clip of the event, as its saveClip does
        Event event = new Event();
        event.setUniqueId(server.events().get(0).get("id").getAsString());
        File file = new File(AppUtils.getStorageDirectory(), event.getUniqueId() + "/Corner_1797000000000_hd.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        PersonalClipRepository repository = new RealmProvider(RealmDbHelper.INSTANCE.getRealmConfig(), "Recorder").get();
        repository.add(PersonalClipMapper.INSTANCE.toModel(PersonalClipMapper.INSTANCE.toPersonalClip(event, 0, 20_000, file.getPath(), "Corner")));
        repository.close();

        ClipsListFragment clips = MyClipsTest.myClips(activity, "Corner");
        MyClipsTest.card(clips.getView(), "Corner").findViewById(R.id.share).performClick();
        Thread.sleep(1100); // the menu item is behind the list's click throttle
        MyClipsTest.pick(clips, ClipPopupMenu.DOWNLOAD_HD);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }
}
