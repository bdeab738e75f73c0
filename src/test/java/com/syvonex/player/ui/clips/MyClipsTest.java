/*
 * Holds the shared steps the clips tests lean on, plus two tests of the "my area" clips tab. Clips
 * are created against a local backend through the app's CutClipsApi or CreateCutClipUseCase.
 * myClips opens the tab and waits until a named clip is listed, and card finds that clip's row by
 * walking the view tree. pick reaches into the fragment's private clip menu and fires an item on
 * its PopupMenu, so a click on the row must build that menu first. Clicks are spaced more than a
 * second apart because of the list's click throttle.
 */
package com.syvonex.player.ui.clips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import api.CutClipsApi;
import app.clip.usecase.CreateCutClipUseCase;
import app.clips.ClipsListFragment;
import com.syvonex.player.core.api.model.events.HighlightData;
import com.syvonex.player.core.presentation.model.PersonalClip;
import app.event.gson.EventGsonProvider;
import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.events.CutClipData;
import com.syvonex.player.core.api.model.events.ClipEntity;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.feed.FeedPagerAdapter;
import com.syvonex.player.ui.main.LoggedInStart;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.main.user_profile.UserProfileFragment;
import di.CommonFactory;
import menu.ClipPopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import rx.schedulers.Schedulers;
import start.AppStart;

/** My clips in "my area": a clip cut on the stand-in is listed, renamed from its long-press menu and its link shared. */
@RunWith(RobolectricTestRunner.class)
public class MyClipsTest {
    /**
     * Started before and stopped after each test.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The app's own clips API, as the clips screen builds it. */
    public static CutClipsApi clipsApi() {
        // Built on each call from the application's factory, so it carries whatever access token
        // is current.
        CommonFactory factory = SyvonexApplication.getInstance().getCommonFactory();
        return factory.getServiceFactory().getRxServiceWithConverter(factory.getApiHelper(), CutClipsApi.class,
                factory.getTokenStore().getAccessToken(), EventGsonProvider.INSTANCE.selectGson(false));
    }

    /** Cuts a clip of the first event on the stand-in through the app's CreateCutClipUseCase. */
    public static String cutClip(BackendServer server, String name) throws Exception {
        // The clip is always cut from the first event the backend lists.
        String eventId = server.events().get(0).get("id").getAsString();
        // The use case's result comes back through LoggedInStart.run; only the created clip's id
        // is returned.
        ClipEntity clip = LoggedInStart.run(new CreateCutClipUseCase(Schedulers.io(), Schedulers.immediate(), clipsApi(),
                new CutClipData(name, eventId, 0, 20_000, CutClipData.STREAM_NAME_HD, null)));
        return clip.getId();
    }

    /** Opens "my area" and returns its clips tab once it lists the named clip. */
    static ClipsListFragment myClips(NavigationActivity activity, String name) throws Exception {
        // Advances the main looper by 600 ms, so tasks delayed up to then have run before "my
        // area" is tapped.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.action_feed_my_area).performClick();
        // Each wait unlocks the next: the profile fragment, its view, the pager's first page, then
        // that page's view listing the name.
        LoggedInStart.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof UserProfileFragment);
        UserProfileFragment profile = (UserProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        LoggedInStart.await(() -> profile.getView() != null);
        ViewPager pager = profile.getView().findViewById(R.id.view_pager);
        LoggedInStart.await(() -> ((FeedPagerAdapter) pager.getAdapter()).getFragment(0) != null);
        ClipsListFragment clips = (ClipsListFragment) ((FeedPagerAdapter) pager.getAdapter()).getFragment(0);
        LoggedInStart.await(() -> clips.getView() != null && AppStart.texts(clips.getView(), new ArrayList<>()).contains(name));
        return clips;
    }

    /** The first view under root that matches, depth first. */
    static View find(View root, Predicate<View> match) {
        // Pre-order walk: the root is tested before its children, so an outer match wins over a
        // nested one; null when nothing matches.
        if (match.test(root)) return root;
        // The instanceof test sits in the loop condition, so for a plain View the walk ends with
        // the view itself.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    /** The card of the clip whose name is shown. */
    static View card(View root, String name) {
        // A row counts only when the root_card_view itself holds the name among its texts; the
        // name appearing elsewhere in the list is not enough.
        return find(root, v -> v.getId() == R.id.root_card_view && AppStart.texts(v, new ArrayList<>()).contains(name));
    }

    /** Picks an item of the clip menu the fragment shows. */
    static void pick(Object clipsFragment, int item) throws Exception {
        // Read from the fragment's private field; the popup must already exist, which is why
        // callers click a row's icon or share button first.
        Object menu = field(clipsFragment, "clipMenu");
        ((MenuBuilder) ((PopupMenu) field(menu, "popupMenu")).getMenu()).performIdentifierAction(item, 0);
    }

    /**
     * Only fields the runtime class itself declares are found, and reflection errors reach the
     * test as checked exceptions.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void aListedClipIsRenamedAndItsLinkShared() throws Exception {
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(1, -7_200_000L);
        String clipId = cutClip(server, "Goal");
        ClipsListFragment clips = myClips(activity, "Goal");

        card(clips.getView(), "Goal").findViewById(R.id.more_option_icon).performClick();
        // The more-options click just before this builds the menu that pick drives.
        pick(clips, ClipPopupMenu.RENAME);
        // Idling lets the rename dialog show, so getLatestDialog returns it.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText)).setText("Final goal");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rename is confirmed on the server first, then in the list's texts.
        LoggedInStart.await(() -> "Final goal".equals(clipsApi().getCutClip(clipId).toBlocking().first().getAttributes().getName()));
        LoggedInStart.await(() -> AppStart.texts(clips.getView(), new ArrayList<>()).contains("Final goal"));

        // Moves both the looper clock and wall-clock time on by 1.1 s, past the click throttle,
        // before the share button is clicked.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        Thread.sleep(1100);
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Share"); // an app that takes shared text
        IntentFilter sendText = new IntentFilter(Intent.ACTION_SEND);
        sendText.addCategory(Intent.CATEGORY_DEFAULT);
        sendText.addDataType("text/plain");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chat);
        // An activity registered for ACTION_SEND with text/plain lets the share intent resolve.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chat, sendText);
        card(clips.getView(), "Final goal").findViewById(R.id.share).performClick();
        Thread.sleep(1100); // the menu item is behind the same click throttle
        pick(clips, ClipPopupMenu.SHARE_LINK);
        LoggedInStart.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The link comes from the "$android_url" query parameter of the shared text; on failure
        // the assert message shows the link.
        String link = Uri.parse(shared.getStringExtra(Intent.EXTRA_TEXT)).getQueryParameter("$android_url");
        assertTrue(link, link.startsWith(server.baseUrl()) && link.contains("/clips/"));

        // a tap on the card opens the clip in the event screen
        Thread.sleep(1100);
        card(clips.getView(), "Final goal").performClick();
        // The share intent has already been taken, so the next started activity is the one the
        // card tap launched.
        assertEquals(EventActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A personal highlight of an event is published from its menu in my clips, then unpublished; the stored clip count is the stand-in's. */
    @Test
    public void aPersonalHighlightIsPublishedAndUnpublished() throws Exception {
        NavigationActivity activity = (NavigationActivity) LoggedInStart.launch(1, -7_200_000L);
        cutClip(server, "Goal");
        String eventId = server.events().get(0).get("id").getAsString();
        // A highlight of the same event, created directly through the API.
        String id = clipsApi().createHighlightCutClip(new HighlightData("Best of", false, false, eventId,
                HighlightData.SOURCE_CLOUD, HighlightData.TYPE_CLIP)).toBlocking().first().getId();
        ClipsListFragment clips = myClips(activity, "Best of");
        // The total the server reports for clipType "clip"; the preference, read with a default of
        // -1, matches it only once the app has stored that count.
        int remote = clipsApi().getCutClips(Map.of("clipType", "clip")).toBlocking().first().getMeta().getTotal();
        LoggedInStart.await(() -> PreferenceManager.getDefaultSharedPreferences(activity).getInt("ClipsCount", -1) == remote);

        // Taken once by reflection, so the loop below observes the list object the fragment held
        // at this point.
        @SuppressWarnings("unchecked") List<PersonalClip> listed = (List<PersonalClip>) field(clips, "clips");
        // The same PUBLISH item is picked twice: the first pass expects the highlight published,
        // the second unpublished.
        for (boolean published : new boolean[] {true, false}) {
            Thread.sleep(1100); // the menu is behind the click throttle
            card(clips.getView(), "Best of").findViewById(R.id.more_option_icon).performClick();
            pick(clips, ClipPopupMenu.PUBLISH);
            // Checks the server first, then the fragment's list, for each expected state.
            LoggedInStart.await(() -> clipsApi().getCutClip(id).toBlocking().first().getAttributes().isPublish() == published);
            LoggedInStart.await(() -> listed.stream().anyMatch(c -> id.equals(c.getClipId()) && c.isPublish() == published));
        }
    }
}
