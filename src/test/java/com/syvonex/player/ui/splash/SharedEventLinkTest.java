package com.syvonex.player.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import api.ShareApi;
import app.event.gson.EventGsonProvider;
import app.policy.PrivacyPolicyStore;
import backend.BackendServer;
import com.squareup.picasso.PicassoProvider;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.share.GenerateShareIdEntity;
import com.syvonex.player.ui.clubs.ClubsTestSteps;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.login.StartFlow;
import com.syvonex.player.ui.main.LoggedInStart;
import di.CommonFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscriber;
import sharing.GenerateShareIdUseCase;
import start.AppStart;

/** The admin shares an event; a new user opens the shared-event link from another app and the app opens the event. */
@RunWith(RobolectricTestRunner.class)
public class SharedEventLinkTest {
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
    public void aSharedEventLinkOpensTheEvent() throws Exception {
        ClubsTestSteps.enter(null, "admin@riverside.test", "admin-pass-1");
        // The last assertion looks for "Match 0" on the event screen, so this prefix and count
        // must stay in step with it.
        LoggedInStart.createEvents("Match ", 1, -600_000L);
        CommonFactory factory = SyvonexApplication.getInstance().getCommonFactory();
        // The subscriber may run on another thread, and the anonymous class needs an effectively
        // final holder, so the result goes into an AtomicReference.
        AtomicReference<GenerateShareIdEntity> share = new AtomicReference<>();
        new GenerateShareIdUseCase(server.events().get(0).get("id").getAsString(), factory.getServiceFactory().getRxServiceWithConverter(
                factory.getApiHelper(), ShareApi.class, factory.getTokenStore().getAccessToken(), EventGsonProvider.INSTANCE.selectGson(false)))
                .execute(new Subscriber<GenerateShareIdEntity>() {
                    @Override public void onCompleted() {}
                    // Errors are dropped; only onNext fills the reference that the wait below
                    // polls.
                    @Override public void onError(Throwable e) {}
                    @Override public void onNext(GenerateShareIdEntity entity) { share.set(entity); }
                });
        // Reading share before onNext has run would throw on null, so the test waits for it.
        ClubsTestSteps.await(() -> share.get() != null);

        // Signs in a different account, so the link is opened by a user other than the one who
        // shared it.
        ClubsTestSteps.enter("Ann Runner", "ann@example.test", "pass-1234");
        // On a first run the splash routes to the policy screen, as StartRoutingTest shows,
        // instead of to the link's target, so consent is stored first.
        PrivacyPolicyStore.Companion.create(SyvonexApplication.getInstance()).setPrivacyPolicyShown();
        // the link, on the app's link host, is opened from another app: the system finds the app's screen for it
        SyvonexApplication app = SyvonexApplication.getInstance();
        Intent view = new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("https").authority(app.getString(R.string.branch_link_host))
                .path("/").appendQueryParameter("action", "sharing").appendQueryParameter("shareId", share.get().getData().getId()).build())
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving with flags 0 goes through the manifest's intent filters. The assertion below
        // checks that those filters send this link to the splash.
        ActivityInfo screen = app.getPackageManager().resolveActivity(view, 0).activityInfo;
        assertEquals(SplashActivity.class.getName(), screen.name);
        Robolectric.setupContentProvider(PicassoProvider.class); // the manifest's image-loader provider, created at the process start
        // Setting the resolved component makes the intent explicit for the built activity. The
        // window gets focus as AppStart.start gives it, as on a device.
        Activity event = StartFlow.until(Robolectric.buildActivity(SplashActivity.class, view.setClassName(screen.packageName, screen.name))
                .setup().windowFocusChanged(true).get(), EventActivity.class);
        assertTrue(event instanceof EventActivity);
        // AppStart.texts collects the text of visible TextViews only, so the title must actually
        // be shown. The test waits instead of checking once.
        ClubsTestSteps.await(() -> AppStart.texts(event.getWindow().getDecorView(), new ArrayList<>()).contains("Match 0"));
    }
}
