package com.syvonex.player.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import api.EventService;
import api.TagsApi;
import api.CutClipsApi;
import com.syvonex.player.core.api.model.events.ClipEntity;
import app.event.actions.CreateUpdateEventRequest;
import app.event.gson.EventGsonProvider;
import app.login.LoginPresenter;
import app.policy.PrivacyPolicyStore;
import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.events.ConnectedSystemData;
import com.syvonex.player.core.api.model.events.CreateUpdateEventData;
import com.syvonex.player.core.api.model.events.tag.TagAttributes;
import com.syvonex.player.core.api.model.user.DeviceToken;
import com.syvonex.player.core.api.model.user.LoginData;
import com.syvonex.player.core.presentation.model.Payment;
import com.syvonex.player.core.presentation.model.Permission;
import com.syvonex.player.core.presentation.model.SportType;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.sdk.SyvonexPlayer;
import com.syvonex.player.sdk.SyvonexPlayerController;
import com.syvonex.player.service.EventAcquiringService;
import com.syvonex.player.ui.event.pre_roll.PlaybackState;
import com.syvonex.player.ui.tag.edit.DoubleSeekBarLayout;
import com.syvonex.player.ui.tag.edit.EditTagControls;
import com.syvonex.player.ui.event.pre_roll.PreRollPlayer;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.google.gson.JsonParser;
import di.CommonFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import androidx.appcompat.widget.PopupMenu;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import rx.Subscriber;
import timeline.TagTimelineTag;
import start.AppStart;

/** The event player opened as a push opens it (EventAcquiringService): controls, the controller, full screen, mode switch. */
@RunWith(RobolectricTestRunner.class)
public class EventPlayerTest {
    BackendServer server;
    ActivityController<EventActivity> activityController;
    String eventId;
    String label = "liveMy"; // the list the push names; upcoming ("liveMy") events offer no highlight
    long startedAgo = 600_000L; // the event's start, before now

    @Before
    public void setUp() throws Exception {
        server = AppStart.startBackend();
        // the device creates the providers the manifest names when the app starts; Robolectric leaves Picasso's out
        Robolectric.setupContentProvider(PicassoProvider.class, "com.syvonex.player.com.squareup.picasso");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void openedEventPlaysAndSwitchesToFullScreenPanoramaAtTheSameMoment() throws Exception {
        startedAgo = 4_800_000L;
        EventActivity activity = openEvent();
        tagAt(4200.0);
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        View view = player.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.playback_controls).getVisibility());
        assertTrue(AppStart.texts(view, new ArrayList<>()).contains("Match 0"));

        SyvonexPlayerController controller = play(player);
        assertEquals(StreamType.HD, controller.getMode());
        // a tap on the tag at 70 min (the live edge is at 80) jumps to just before it
        ViewGroup tags = view.findViewById(R.id.progress).findViewById(R.id.tags);
        await(() -> tags.getChildCount() == 2);
        tags.getChildAt(1).performClick();
        await(() -> Math.abs(controller.getCurrentPosition() - 4_200_000L) < 60_000);

        // full screen asks for landscape; the device turns the screen and the panoramic mode opens up
        view.findViewById(R.id.min_max).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        activityController.configurationChange();
        assertTrue(controller.isModeAvailable(StreamType.PANORAMIC));

        // the mode switch's right button: the timestamp comes from the SDK host, then the controller switches and plays on from about 70 min
        Thread.sleep(1100); // past the click throttle
        view.findViewById(R.id.rightButton).performClick();
        await(() -> controller.getMode() == StreamType.PANORAMIC && Math.abs(controller.getCurrentPosition() - 4_200_000L) < 60_000);
    }

    @Test
    public void eventTagsShowOnTheSeekBarAndSeekingMovesThePlayback() throws Exception {
        EventActivity activity = openEvent();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        SyvonexPlayerController controller = play(player);

        // the stand-in's HLS stream plays: the tag made before opening stands on the seek bar at its time
        ViewGroup tags = player.getView().findViewById(R.id.progress).findViewById(R.id.tags);
        await(() -> tags.getChildCount() == 1);
        assertEquals(60_000, ((TagTimelineTag) tags.getChildAt(0).getTag()).getTime());

        // the live event plays at its live edge: -30 s moves the playback back from there
        await(() -> controller.getCurrentPosition() > 60_000);
        long before = controller.getCurrentPosition();
        player.getView().findViewById(R.id.move_backward_30).performClick();
        await(() -> controller.getCurrentPosition() <= before - 29_000);
    }

    @Test
    public void theClubsPreRollPlaysBeforeTheEvent() throws Exception {
        // the club has a sponsor's pre-roll for its live events
        restartWithClub("{\"preRolls\":{\"live\":\"media/prerolls/sponsor.m3u8\"}}");

        EventActivity activity = openEvent();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        await(() -> PlayerFragment.accessPreRollPlayer(player) != null);
        PreRollPlayer preRoll = PlayerFragment.accessPreRollPlayer(player);
        assertEquals(PlaybackState.STARTING, preRoll.getPlaybackState());
        assertEquals(View.VISIBLE, player.getView().findViewById(R.id.pre_roll_root_layout).getVisibility());

        // laid out, the pre-roll gets its surface and plays to its end; then the event plays
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TextureView texture = ((SyvonexPlayer) player.getView().findViewById(R.id.pre_roll_player)).getTextureView();
        texture.setSurfaceTexture(new SurfaceTexture(0));
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), texture.getWidth(), texture.getHeight());
        assertEquals(PlaybackState.STARTED, preRoll.getPlaybackState());
        await(() -> preRoll.getPlaybackState() == PlaybackState.ENDED);
        SyvonexPlayerController controller = play(player);
        await(() -> controller.getCurrentPosition() > 0 && PlayerFragment.isPlayerStarted(player));
    }

    @Test
    public void anAdminAddsATagFromTheListAndJumpsToATag() throws Exception {
        EventActivity activity = openEvent();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        SyvonexPlayerController controller = play(player);
        ViewGroup tags = player.getView().findViewById(R.id.progress).findViewById(R.id.tags);
        View addTag = player.getView().findViewById(R.id.add_tag);
        await(() -> tags.getChildCount() == 1 && controller.getCurrentPosition() > 60_000 && addTag.isEnabled());

        // "add tag" (enabled once the player is ready) slides in the list of the sport's actions; the first one tags the current time
        addTag.performClick();
        RecyclerView actions = player.getView().findViewById(R.id.controls_list);
        await(() -> actions.getChildCount() > 0);
        actions.getChildAt(0).performClick();
        await(() -> tags.getChildCount() == 2);
        await(() -> tagsApi().getTags(eventId, "public", 0, 50, "hd").toBlocking().first().getData().size() == 2);

        // a tap on the tag at 60 s jumps back to just before it
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (((TagTimelineTag) tags.getChildAt(i).getTag()).getTime() == 60_000) tags.getChildAt(i).performClick();
        }
        await(() -> controller.getCurrentPosition() < 60_000);
    }

    @Test
    public void aTagAddedAtTwoMinutesIsStoredInSecondsAndStandsThereWhenTheEventOpensAgain() throws Exception {
        startedAgo = 125_000L;
        EventActivity activity = openEvent();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        SyvonexPlayerController controller = play(player);
        View addTag = player.getView().findViewById(R.id.add_tag);
        await(() -> controller.getCurrentPosition() > 90_000 && addTag.isEnabled()); // the player enables "add tag" once ready
        addTag.performClick();
        RecyclerView actions = player.getView().findViewById(R.id.controls_list);
        await(() -> actions.getChildCount() > 0);
        actions.getChildAt(0).performClick();
        await(() -> tagsApi().getTags(eventId, "public", 0, 50, "hd").toBlocking().first().getData().size() == 2);
        double stored = tagsApi().getTags(eventId, "public", 0, 50, "hd").toBlocking().first().getData().get(1).getAttributesEntity().getTime();
        assertTrue(stored + " s", stored > 90 && stored < 180);

        // opened again, the tag stands at its time on the seek bar, and its menu deletes it
        activityController.pause().stop().destroy();
        PlayerFragment again = (PlayerFragment) push().getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        play(again);
        ViewGroup tags = again.getView().findViewById(R.id.progress).findViewById(R.id.tags);
        await(() -> tags.getChildCount() == 2);
        View added = ((TagTimelineTag) tags.getChildAt(0).getTag()).getTime() == 60_000 ? tags.getChildAt(1) : tags.getChildAt(0);
        assertEquals((int) stored * 1000, ((TagTimelineTag) added.getTag()).getTime());
        chooseFromTagMenu(again, added, R.id.delete);
        await(() -> tagsApi().getTags(eventId, "public", 0, 50, "hd").toBlocking().first().getData().size() == 1);
    }

    @Test
    public void aLongPressedTagsWindowIsWidenedAndSaved() throws Exception {
        EventActivity activity = openEvent();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        SyvonexPlayerController controller = play(player);
        ViewGroup tags = player.getView().findViewById(R.id.progress).findViewById(R.id.tags);
        await(() -> tags.getChildCount() == 1 && controller.getCurrentPosition() > 60_000);

        // a long press opens the tag's menu; edit opens the tag editor, its right thumb is dragged right, and the window saved
        chooseFromTagMenu(player, tags.getChildAt(0), R.id.edit);
        EditTagControls editor = (EditTagControls) ((ViewGroup) player.getView().findViewById(R.id.root)).getChildAt(3);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        DoubleSeekBarLayout window = editor.getLayout();
        View thumb = window.findViewById(R.id.right_thumb);
        float x = thumb.getX() + thumb.getWidth() / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + window.getWidth() / 10f, 1, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + window.getWidth() / 10f, 1, 0));
        editor.findViewById(R.id.edit_tag_apply_button).performClick();
        await(() -> {
            TagAttributes saved = tagsApi().getTags(eventId, "public", 0, 50, "hd").toBlocking().first().getData().get(0).getAttributesEntity();
            return saved.getEndTime() != null && saved.getEndTime() > 10_000 && Math.abs(saved.getTime() - 60) < 5; // still at 60 s
        });
    }

    @Test
    public void aLongPressedTagIsDeletedFromItsMenu() throws Exception {
        EventActivity activity = openEvent();
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        play(player);
        ViewGroup tags = player.getView().findViewById(R.id.progress).findViewById(R.id.tags);
        await(() -> tags.getChildCount() == 1);

        chooseFromTagMenu(player, tags.getChildAt(0), R.id.delete);
        await(() -> tags.getChildCount() == 0);
        await(() -> tagsApi().getTags(eventId, "public", 0, 50, "hd").toBlocking().first().getData().isEmpty());
        // the long press and the choice reach the analytics queue (Mixpanel keeps tracked events in its database)
        await(() -> tracked("TagOnTimeline_LongPressed_UI") && tracked("TagMenuDelete_Clicked_UI"));
    }

    private static boolean tracked(String eventName) {
        File db = RuntimeEnvironment.getApplication().getDatabasePath("mixpanel");
        if (!db.exists()) return false;
        try (SQLiteDatabase mixpanel = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor events = mixpanel.rawQuery("SELECT data FROM events WHERE data LIKE ?", new String[]{"%\"" + eventName + "\"%"})) {
            return events.getCount() > 0;
        }
    }

    /** A long press on a timeline tag shows its menu (the player keeps the menus it shows); the item is chosen as a tap chooses it. */
    @SuppressWarnings("unchecked")
    static void chooseFromTagMenu(PlayerFragment player, View tag, int item) throws Exception {
        tag.performLongClick();
        Field menus = PlayerFragment.class.getDeclaredField("tagMenus");
        menus.setAccessible(true);
        List<PopupMenu> shown = (List<PopupMenu>) menus.get(player);
        shown.get(shown.size() - 1).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void aHighlightIsCreatedFromTheEventsTags() throws Exception {
        label = "vodMy";
        EventActivity activity = openEvent();
        tagAt(120.0);
        PlayerFragment player = (PlayerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG);
        play(player);
        ViewGroup tags = player.getView().findViewById(R.id.progress).findViewById(R.id.tags);
        await(() -> tags.getChildCount() == 2);
        // the two tagged moments are picked on the timeline: each tap jumps to just before its tag
        tags.getChildAt(1).performClick();
        tags.getChildAt(0).performClick();
        player.getView().findViewById(R.id.min_max).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        activityController.configurationChange();

        // in full screen, "create highlight" opens the highlight screen with the event's name; it is renamed and created
        View create = player.getView().findViewById(R.id.create_highlight_button);
        await(() -> create.getVisibility() == View.VISIBLE && create.isEnabled());
        Thread.sleep(1100); // past the click throttle
        create.performClick();
        HighlightScreenView screen = player.getView().findViewById(R.id.highlight_screen_view);
        await(() -> screen.getVisibility() == View.VISIBLE);
        assertEquals("Match 0", screen.getHighlightSettingsView().nameInput.getText().toString());
        screen.getHighlightSettingsView().nameInput.setText("Both goals");
        screen.findViewById(R.id.create_button).performClick();
        await(() -> screen.getVisibility() == View.GONE);

        // the stand-in holds a highlight of the event's two tags
        CommonFactory factory = SyvonexApplication.getInstance().getCommonFactory();
        CutClipsApi clips = factory.getServiceFactory().getRxServiceWithConverter(factory.getApiHelper(), CutClipsApi.class,
                factory.getTokenStore().getAccessToken(), EventGsonProvider.INSTANCE.selectGson(false));
        await(() -> !clips.getCutClips(new java.util.HashMap<>()).toBlocking().first().getData().isEmpty());
        ClipEntity.Attributes highlight = clips.getCutClips(new java.util.HashMap<>()).toBlocking().first().getData().get(0).getAttributes();
        assertEquals("Both goals", highlight.getName());
        assertEquals("highlight", highlight.getClipType());
        assertEquals(2, highlight.getTarget().getTags().size());
    }

    static TagsApi tagsApi() {
        CommonFactory factory = SyvonexApplication.getInstance().getCommonFactory();
        return factory.getServiceFactory().getRxServiceWithConverter(factory.getApiHelper(), TagsApi.class,
                factory.getTokenStore().getAccessToken(), EventGsonProvider.INSTANCE.selectGson(false));
    }

    /** The device hands the player view its surface: the controller is built on the event's HD stream. */
    static SyvonexPlayerController play(PlayerFragment player) throws Exception {
        TextureView texture = ((SyvonexPlayer) player.getView().findViewById(R.id.player)).getTextureView();
        texture.setSurfaceTexture(new SurfaceTexture(0));
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), texture.getWidth(), texture.getHeight());
        return controllerOf(player);
    }

    private static SyvonexPlayerController controllerOf(PlayerFragment player) throws Exception {
        Field field = PlayerFragment.class.getDeclaredField("syvonexProcessor");
        field.setAccessible(true);
        return (SyvonexPlayerController) field.get(player);
    }

    /** Logs the seed admin in, accepts the policy, creates an event, and opens it through EventAcquiringService. */
    EventActivity openEvent() throws Exception {
        AtomicInteger handled = new AtomicInteger();
        new LoginPresenter(new LoginPresenter.LoginCallback() {
            @Override public void onLoginFailed(app.login.LoginExecutor e) {}
            @Override public void onDeepLinkJoin(Intent i, List<String> ids) { handled.incrementAndGet(); }
            @Override public void onSharingDeepLink(String a, String l, Intent i) { handled.incrementAndGet(); }
            @Override public void onUserInfoLoaded() {}
            @Override public void handleIntent(Intent intent) { handled.incrementAndGet(); }
            @Override public void onAuthSuccess() {}
        }, SyvonexApplication.getInstance().getCommonFactory(), SyvonexApplication.getInstance().getClientId())
                .login(new LoginData("admin@riverside.test", "admin-pass-1", new DeviceToken("push-1", "Pixel")));
        await(() -> handled.get() > 0);
        PrivacyPolicyStore.Companion.create(SyvonexApplication.getInstance()).setPrivacyPolicyShown();
        CommonFactory factory = SyvonexApplication.getInstance().getCommonFactory();
        EventService events = factory.getServiceFactory().getRxServiceWithConverter(factory.getApiHelper(),
                EventService.class, factory.getTokenStore().getAccessToken(), EventGsonProvider.INSTANCE.selectGson(false));
        long start = System.currentTimeMillis() / 1000 * 1000 - startedAgo;
        new CreateUpdateEventRequest(new CreateUpdateEventData("Match 0", Payment.PAYMENT_FREE, Permission.ALL,
                new Date(start + 5_400_000L), new Date(start), new ConnectedSystemData("cam-1", "Pitch camera"),
                new CreateUpdateEventData.GameInfo(null, SportType.SOCCER, null, null, null, null, null, "pano", false), "club-1"), events).execute(new Subscriber<Object>() {
            @Override public void onCompleted() {}
            @Override public void onError(Throwable e) {}
            @Override public void onNext(Object o) {}
        });
        await(() -> !server.events().isEmpty());
        eventId = server.events().get(0).get("id").getAsString();
        tagAt(60.0);
        return push();
    }

    /** A public goal tag on the event's HD stream, at the given seconds. */
    void tagAt(double seconds) {
        TagAttributes tag = new TagAttributes();
        tag.setPermission("public");
        tag.setType("soccer_goal");
        tag.setTime(seconds);
        tag.setStreamName("hd");
        tagsApi().createTag(eventId, tag).toBlocking().first();
    }

    /** The push that opens the event: EventAcquiringService starts the event's screen. */
    EventActivity push() throws Exception {
        Intent push = new Intent(SyvonexApplication.getInstance(), EventAcquiringService.class).putExtra("extraEventId", eventId)
                .putExtra("extraEventLabel", label);
        EventAcquiringService service = Robolectric.buildService(EventAcquiringService.class, push).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).peekNextStartedActivity() != null);
        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), started.getComponent().getClassName());
        activityController = Robolectric.buildActivity(EventActivity.class, started).setup();
        EventActivity activity = activityController.get();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(PlayerFragment.LOG_TAG) != null);
        return activity;
    }

    /** Starts the stand-in again, its seed's club given more attributes. */
    void restartWithClub(String attributes) throws Exception {
        server.stop();
        JsonObject seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        JsonParser.parseString(attributes).getAsJsonObject().entrySet()
                .forEach(a -> seed.getAsJsonArray("clubs").get(0).getAsJsonObject().add(a.getKey(), a.getValue()));
        File file = File.createTempFile("seed", ".json");
        Files.writeString(file.toPath(), seed.toString());
        System.setProperty("backend.seed", file.getPath());
        server = AppStart.startBackend();
        System.clearProperty("backend.seed");
    }

    /** Runs the main looper, its clock going on as a device's does, until the condition holds, for at most about ten seconds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
