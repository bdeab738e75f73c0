/*
 * Tests that share links open the right screen for a second user. In setUp the admin logs in and
 * creates one event two hours in the past. Each test then generates a share link through the app's
 * own use cases, signs in as another user and feeds the link to the app. The link URI is rebuilt
 * here from the share response. api builds services bound to whoever is logged in at that moment,
 * so links must be generated before the user switch.
 */
package com.syvonex.player.ui.splash;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import api.EventService;
import api.ShareApi;
import app.event.gson.EventGsonProvider;
import app.policy.PrivacyPolicyStore;
import backend.BackendServer;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.events.HighlightFromClips;
import com.syvonex.player.core.api.model.share.ShareLinkEntity;
import com.syvonex.player.ui.clips.MyClipsTest;
import com.syvonex.player.ui.clubs.ClubsTestSteps;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.login.StartActivity;
import com.syvonex.player.ui.login.StartFlow;
import com.syvonex.player.ui.main.LoggedInStart;
import di.CommonFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import highlight.usecase.CreateHighlightFromClips;
import rx.schedulers.Schedulers;
import sharing.GenerateShareClipLinkUseCase;
import sharing.GenerateSharePlayerHighlightLinkUseCase;
import start.AppStart;

/** The admin shares a clip and a player highlight; another user opens each link and the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class SharedClipAndHighlightLinksTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppStart.startBackend();
        ClubsTestSteps.enter(null, "admin@riverside.test", "admin-pass-1");
        // The offset of -7,200,000 ms puts the event two hours in the past, so it counts as
        // already played.
        LoggedInStart.createEvents("Match ", 1, -7_200_000L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the access token at call time, so a service built here acts as the user logged in at
     * that moment.
     */
    private static <T> T api(Class<T> type) {
        CommonFactory factory = SyvonexApplication.getInstance().getCommonFactory();
        return factory.getServiceFactory().getRxServiceWithConverter(factory.getApiHelper(), type, factory.getTokenStore().getAccessToken(),
                EventGsonProvider.INSTANCE.selectGson(false));
    }

    /** The link a share sheet carries (ShareUtils): the action and the shared item's web address. */
    private static Uri link(String action, ShareLinkEntity shared) {
        // Builds an https URI with the action and the shared item's link as query parameters.
        return new Uri.Builder().scheme("https").authority("app.link").path("/").appendQueryParameter("action", action)
                .appendQueryParameter("$canonical_url", shared.getData().getSharedLink()).build();
    }

    @Test
    public void aSharedClipLinkOpensTheClipAtTheSplash() throws Exception {
        // cutClip returns the new clip's id, which the share use case turns into a link.
        String clipId = MyClipsTest.cutClip(server, "Goal");
        ShareLinkEntity shared = LoggedInStart.run(new GenerateShareClipLinkUseCase(
                SyvonexApplication.getInstance().getCommonFactory().getSchedulersFactory(), api(ShareApi.class), clipId));

        // Enters as a second user only after the link exists, so the app opens a share made by
        // someone else.
        ClubsTestSteps.enter("Ann Runner", "ann@example.test", "pass-1234");
        // Marked shown for this session, as LoggedInStart does.
        PrivacyPolicyStore.Companion.create(SyvonexApplication.getInstance()).setPrivacyPolicyShown();
        Activity clip = ClubsTestSteps.openLink(link("clipSharing", shared), EventActivity.class);
        assertTrue(clip instanceof EventActivity);
        // The clip's title appears among the window's texts once it has loaded.
        ClubsTestSteps.await(() -> AppStart.texts(clip.getWindow().getDecorView(), new ArrayList<>()).contains("Goal"));
    }

    @Test
    public void aSharedHighlightLinkOpensTheHighlightAfterTheLogin() throws Exception {
        // The backend's first event is the one setUp created.
        String eventId = server.events().get(0).get("id").getAsString();
        // The highlight job runs on the io scheduler and observes immediately; run blocks until it
        // emits.
        LoggedInStart.run(new CreateHighlightFromClips(new HighlightFromClips("Best of", false, List.of(MyClipsTest.cutClip(server, "Goal")),
                "highlightFromClips", "cloud"), Schedulers.io(), Schedulers.immediate(), MyClipsTest.clipsApi()));
        // Takes the first item of page 0 (page size 10) of personal highlights, expected to be the
        // one just created, since setUp made no other.
        String highlightId = api(EventService.class).getPersonalHighlights(eventId, 0, 10).toBlocking().first().getData().get(0).getId();
        ShareLinkEntity shared = LoggedInStart.run(new GenerateSharePlayerHighlightLinkUseCase(
                SyvonexApplication.getInstance().getCommonFactory().getSchedulersFactory(), api(ShareApi.class), highlightId));

        // signed out, the link leads to the start screen; the login then opens the highlight
        ClubsTestSteps.enter("Ann Runner", "ann@example.test", "pass-1234");
        // Only the access token is cleared, right after entering, so the app starts signed out.
        SyvonexApplication.getInstance().getCommonFactory().getTokenStore().clearAccessToken();
        PrivacyPolicyStore.Companion.create(SyvonexApplication.getInstance()).setPrivacyPolicyShown();
        Activity start = ClubsTestSteps.openLink(link("playerHighlightSharing", shared), StartActivity.class);
        assertTrue(start instanceof StartActivity);
        // Logging in from the start screen then continues to the linked highlight.
        StartFlow.sendLogin(start, "ann@example.test", "pass-1234");
        Activity highlight = StartFlow.until(start, EventActivity.class);
        assertTrue(highlight instanceof EventActivity);
        // Once the event screen opens the shared highlight, its texts include the highlight label.
        ClubsTestSteps.await(() -> AppStart.texts(highlight.getWindow().getDecorView(), new ArrayList<>()).contains("Player Highlight"));
    }
}
