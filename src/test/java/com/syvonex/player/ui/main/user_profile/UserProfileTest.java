/*
 * A single Robolectric walk through the profile page. After LoggedInStart opens the navigation
 * screen, the test switches to the profile tab and checks the toolbar and tabs. It then replaces
 * the avatar, first from a fake gallery provider and then from a fake camera activity, and logs
 * out through the name's popup menu. Uploads are observed on the backend through picture, and each
 * upload step waits until that value changes. The steps must run in this order, because the camera
 * check compares against the gallery's result.
 */
package com.syvonex.player.ui.main.user_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import backend.BackendServer;
import com.google.gson.JsonElement;
import com.syvonex.player.R;
import com.syvonex.player.ui.login.StartActivity;
import com.syvonex.player.ui.main.LoggedInStart;
import com.syvonex.player.ui.main.NavigationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import start.AppStart;

/** "My area" from the app's start: the user's name in the toolbar, the tabs, a new avatar from the gallery and from the camera, logout. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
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
    public void myAreaShowsTheUserPicksAnAvatarAndLogsOut() throws Exception {
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(0);
        // Same 600 ms wall and looper wait as MainScreenTest.select, so the tap is not swallowed
        // by the screen's tap throttle.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.action_feed_my_area).performClick();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The name loads into the toolbar asynchronously, so the test waits for it before looking
        // up the fragment.
        LoggedInStart.await(() -> AppStart.texts(toolbar, new ArrayList<>()).contains("Club Admin"));
        UserProfileFragment profile = (UserProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        ViewPager pager = profile.getView().findViewById(R.id.view_pager);
        assertTrue(pager.getAdapter().getCount() > 0);
        // Every page of the profile pager has a tab in the activity's root tab layout.
        assertEquals(pager.getAdapter().getCount(), activity.getRootTabLayout().getTabCount());

        // Granted before the avatar tap, so the picker runs with the storage permission already
        // held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        avatarFrom(toolbar, 0); // Gallery
        // Choosing the gallery starts a pick activity, which Robolectric records instead of
        // launching.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the gallery hands back a photo of its media store; the new avatar is uploaded (as JPEG)
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers every query on the media authority with one row holding the photo's file path.
        // MatrixCursor.addRow needs one value per column, so this works only while the app asks
        // for a single column.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
                MatrixCursor row = new MatrixCursor(columns);
                row.addRow(new Object[]{photo.getPath()});
                return row;
            }
            @Override public String getType(Uri u) { return "image/png"; }
            // The app needs no writes here, so these stubs return null or zero.
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        // the manifest's Picasso provider, which gives Picasso (loading the new avatar's URL) its context
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // The result's URI uses the media authority registered above, so the app's query lands in
        // that provider.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Waits until the backend's stored picture starts with the prefix this test expects after
        // an upload.
        LoggedInStart.await(() -> picture().startsWith("/9j/"));

        // take photo: the camera app writes its picture to the content URI the intent carries, then answers OK
        String fromGallery = picture();
        // Registers an activity that accepts ACTION_IMAGE_CAPTURE in the default category, so the
        // capture intent resolves.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, capture);
        avatarFrom(toolbar, 1); // Take photo
        // The capture intent was started for a result and carries the output URI in EXTRA_OUTPUT.
        Intent shoot = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap shot = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        // The test plays the camera: it writes a red 16x16 JPEG into the app-provided URI through
        // the app's content resolver.
        try (OutputStream out = activity.getContentResolver().openOutputStream(shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // There is no data intent, because the picture is already at the output URI.
        shadowOf(activity).receiveResult(shoot, Activity.RESULT_OK, null);
        // The wait requires both the prefix and a change from the gallery's value kept above;
        // otherwise the earlier upload would satisfy it.
        LoggedInStart.await(() -> picture().startsWith("/9j/") && !picture().equals(fromGallery));

        toolbar.findViewById(R.id.user_name).performClick();
        // The popup menu is reached by reflection on the private fields labelMenu and mMenu, so
        // renaming either one breaks this step with NoSuchFieldException. labelMenu must hold a
        // MenuPopupHelper for the read below.
        Field popup = UserProfileFragment.class.getDeclaredField("labelMenu");
        popup.setAccessible(true);
        Field menu = MenuPopupHelper.class.getDeclaredField("mMenu");
        menu.setAccessible(true);
        ((MenuBuilder) menu.get(popup.get(profile))).performIdentifierAction(R.id.logout_menu, 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the app's logout finishes the screen and restarts at the start screen
        LoggedInStart.await(activity::isFinishing);
        // Logout leaves the start screen as the next started activity.
        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tap on the avatar, then the source picked from the dialog it opens. */
    private static void avatarFrom(Toolbar toolbar, int source) {
        // The avatar tap opens a list dialog; the callers pass 0 for the gallery and 1 for the
        // camera.
        toolbar.findViewById(R.id.user_avatar).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, source, source);
    }

    /** The picture the stand-in holds for the seed admin. */
    private String picture() {
        // Reads the first user in the backend's list, taken as the seed admin. A missing or
        // JSON-null picture becomes an empty string, so the startsWith checks simply fail.
        JsonElement picture = server.users().get(0).getAsJsonObject("attributes").get("picture");
        return picture == null || picture.isJsonNull() ? "" : picture.getAsString();
    }
}
