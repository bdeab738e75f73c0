package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import api.EventService;
import app.error2.LoadMode;
import app.event.actions.CreateUpdateEventRequest;
import app.event.gson.EventGsonProvider;
import app.events2.EventsPageLoader;
import app.player.TimeStampService;
import app.timestamp.TimeStamp;
import backend.BackendServer;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.events.ConnectedSystemData;
import com.syvonex.player.core.api.model.events.CreateUpdateEventData;
import com.syvonex.player.core.api.model.events.CreateUpdateEventEntity;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.api.model.user.DeviceToken;
import com.syvonex.player.core.api.model.user.LoginData;
import com.syvonex.player.core.api.model.user.SignUpData;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.Payment;
import com.syvonex.player.core.presentation.model.Permission;
import com.syvonex.player.ui.main.LoggedInStart;
import core.common.Outcome;
import di.CommonFactory;
import kotlin.Unit;
import stream.timestamp.TimeStampData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import start.AppStart;

/** Sign-up, login and the events list through the app's own presenter and requests, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginEventsFlowTest {
    private BackendServer server;
    private CommonFactory factory;
    private final Recorder callback = new Recorder();
    private LoginPresenter presenter;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own backend, stopped in tearDown.
        server = AppStart.startBackend();
        factory = SyvonexApplication.getInstance().getCommonFactory();
        presenter = newPresenter();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signUpThenLoginStoreATokenTheBackendTakes() throws Exception {
        // A successful sign-up ends in one handled callback and stores a Bearer access token in
        // the factory's token store.
        presenter.signUp(new SignUpData("Ann Runner", "DE", "ann@example.test", "pass-1234", "pass-1234", null, null, null));
        await(() -> callback.handled == 1);
        String signUpToken = factory.getTokenStore().getAccessToken();
        assertTrue(signUpToken.startsWith("Bearer "));
        // users/me and auth/sdk both answered with that token, or handleIntent would not have come
        assertNotNull(factory.getTokenStore().getSdkTokens());
        // The new email appears among the server's users.
        assertTrue(server.users().stream().anyMatch(u -> u.toString().contains("ann@example.test")));

        logIn("ann@example.test", "pass-1234");
        // Logging in after sign-up stores a different token from the one sign-up stored.
        assertNotEquals(signUpToken, factory.getTokenStore().getAccessToken());
    }

    @Test
    public void refusedLoginAndSignUpShowTheAppsTexts() throws Exception {
        // Logs in first, so the token store is filled; the failed login after it must leave both
        // tokens null.
        logIn("admin@riverside.test", "admin-pass-1");
        presenter.login(new LoginData("admin@riverside.test", "not-the-password", new DeviceToken("push-1", "Pixel")));
        await(() -> callback.failed == LoginExecutor.LOGIN_EXECUTOR);
        String text = SyvonexApplication.getInstance().getString(R.string.error_invalid_credentials_message);
        await(() -> ShadowToast.showedToast(text));
        assertNull(factory.getTokenStore().getAccessToken());
        assertNull(factory.getTokenStore().getSdkTokens());

        // a taken email: the server's own details are shown
        presenter.signUp(new SignUpData("Second", "DE", "admin@riverside.test", "pass-1234", "pass-1234", null, null, null));
        await(() -> callback.failed == LoginExecutor.SIGN_UP_EXECUTOR);
        await(() -> ShadowToast.showedToast("A user with this email already exists"));
    }

    @Test
    public void eventsListComesInPagesThroughTheNextLink() throws Exception {
        logIn("admin@riverside.test", "admin-pass-1");
        // Creates three events starting one, two and three hours from now.
        createEvents(3);
        // built as EventsPresenter2 builds its loader service
        EventService service = factory.getServiceFactory().getRxServiceWithConverter(factory.getApiHelper(),
                EventService.class, factory.getTokenStore().getAccessToken(), EventGsonProvider.INSTANCE.getGson());

        // A page size of 2 over three events gives two events and a next link. Following the link
        // gives the last event, "Match 2", which starts latest, and no further link.
        GetEventsEntity first = LoggedInStart.run(new EventsPageLoader(EventLabel.UPCOMING, LoadMode.DEFAULT, 0, 2, null, service));
        assertEquals(2, first.getData().size());
        String next = first.getLinks().getPagination().getNext();
        GetEventsEntity second = LoggedInStart.run(new EventsPageLoader(EventLabel.UPCOMING, next, service));
        assertEquals(1, second.getData().size());
        assertNull(second.getLinks().getPagination().getNext());
        assertEquals("Match 2", second.getData().get(0).getAttributes().getName());
    }

    @Test
    public void playerSdkHostFollowsTheCustomEnvironment() throws Exception {
        logIn("admin@riverside.test", "admin-pass-1");
        CreateUpdateEventEntity event = createEvents(1).get(0);
        long start = event.data.getAttributes().getStartDateTime().getTime();
        AtomicReference<Outcome<TimeStamp, ?>> outcome = new AtomicReference<>();
        new TimeStampService(SyvonexApplication.getInstance()).requestTimeStamp(
                new TimeStampData(event.data.getId(), "hd", "vod", start + 5000), o -> {
                    outcome.set(o);
                    return Unit.INSTANCE;
                });
        await(() -> outcome.get() != null);
        assertEquals(new Outcome.Success<>(new TimeStamp(5000L)), outcome.get());
    }

    @Test
    public void aLoginStartedWhileAnotherIsInFlightLogsIn() throws Exception {
        LoginData admin = new LoginData("admin@riverside.test", "admin-pass-1", new DeviceToken("push-1", "Pixel"));
        // the stand-in answers under its own lock: holding it keeps the first call in flight when the second starts
        synchronized (server) {
            presenter.login(admin);
            presenter.login(admin);
        }
        await(() -> callback.handled == 1);
        assertEquals(0, callback.failures);
        assertTrue(factory.getTokenStore().getAccessToken().startsWith("Bearer "));
    }

    private LoginPresenter newPresenter() {
        return new LoginPresenter(callback, factory, SyvonexApplication.getInstance().getClientId());
    }

    /** Logs in from a fresh start screen's presenter, as after a logout. */
    private void logIn(String email, String password) throws Exception {
        // A new presenter is made for each login, and the wait is for handled to grow by exactly
        // one from its value before the call.
        int before = callback.handled;
        presenter = newPresenter();
        presenter.login(new LoginData(email, password, new DeviceToken("push-1", "Pixel")));
        await(() -> callback.handled == before + 1);
    }

    /** Upcoming events of the seed club, created as CreateEventPresenter does. */
    private List<CreateUpdateEventEntity> createEvents(int count) throws Exception {
        EventService service = factory.getServiceFactory().getRxServiceWithConverter(factory.getApiHelper(),
                EventService.class, factory.getTokenStore().getAccessToken(), EventGsonProvider.INSTANCE.selectGson(false));
        java.util.ArrayList<CreateUpdateEventEntity> out = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Start is rounded down to a whole second and set i + 1 hours ahead; for example, i =
            // 0 starts one hour from now. The other date is 90 minutes after the start.
            long start = System.currentTimeMillis() / 1000 * 1000 + (i + 1) * 3_600_000L;
            out.add(LoggedInStart.run(new CreateUpdateEventRequest(new CreateUpdateEventData("Match " + i, Payment.PAYMENT_FREE,
                    Permission.ALL, new Date(start + 5_400_000L), new Date(start), new ConnectedSystemData(),
                    CreateUpdateEventData.GameInfo.Companion.withCameraTypeOnly("pano"), "club-1"), service)));
        }
        return out;
    }

    /** Runs the main looper until the condition holds, for at most about ten seconds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The loop stops early once the condition holds; after the last round, the assertion fails
        // the test if it still does not.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The fields are volatile so the polling test thread sees updates made in the callbacks.
     */
    private static class Recorder implements LoginPresenter.LoginCallback {
        volatile int handled;
        volatile LoginExecutor failed;
        volatile int failures;

        @Override public void onLoginFailed(LoginExecutor loginExecutor) { failed = loginExecutor; failures++; }
        /**
         * Deep-link and plain intent callbacks all count as one handled outcome.
         */
        @Override public void onDeepLinkJoin(Intent deepLinkIntent, List<String> clubIdsToJoin) { handled++; }
        @Override public void onSharingDeepLink(String action, String deepLink, Intent deepLinkIntent) { handled++; }
        @Override public void onUserInfoLoaded() {}
        @Override public void handleIntent(Intent intent) { handled++; }
        @Override public void onAuthSuccess() {}
    }
}
