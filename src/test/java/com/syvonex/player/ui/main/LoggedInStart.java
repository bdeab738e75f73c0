/*
 * Sets up a logged-in app for Robolectric UI tests. launch logs the fixed seed account in through
 * a real LoginPresenter, marks the privacy policy shown, creates events over the event API and
 * then hands off to AppStart. createEvents and run both execute use cases with a subscriber and
 * block the test thread through await, which pumps the main looper until a condition holds or
 * fails the test. The login has to finish before createEvents, because the event service is built
 * with the access token read from the token store at that moment.
 */
package com.syvonex.player.ui.main;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import api.EventService;
import app.error2.UseCase;
import app.event.actions.CreateUpdateEventRequest;
import app.event.gson.EventGsonProvider;
import app.login.LoginPresenter;
import app.policy.PrivacyPolicyStore;
import backend.BackendServer;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.events.ConnectedSystemData;
import com.syvonex.player.core.api.model.events.CreateUpdateEventData;
import com.syvonex.player.core.api.model.user.DeviceToken;
import com.syvonex.player.core.api.model.user.LoginData;
import com.syvonex.player.core.presentation.model.Payment;
import com.syvonex.player.core.presentation.model.Permission;
import di.CommonFactory;

import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import rx.Subscriber;
import start.AppStart;

/** Test side: a session stored through the app's own LoginPresenter and the policy accepted, then the app's start. */
public final class LoggedInStart {
    private LoggedInStart() {}

    /** Logs the seed admin in as the start screen does, accepts the privacy policy, creates events, launches. */
    public static Activity launch(int events) throws Exception {
        // The default offset of 3,600,000 ms puts the first event one hour ahead of now.
        return launch(events, 3_600_000L);
    }

    /** As {@link #launch(int)}, the events starting {@code offset} ms from now (negative: already played). */
    public static Activity launch(int events, long offset) throws Exception {
        return launch(events, offset, CreateUpdateEventData.GameInfo.Companion.withCameraTypeOnly("pano"));
    }

    /** As {@link #launch(int, long)}, the events carrying the given game (sport, type, teams, scores). */
    public static Activity launch(int events, long offset, CreateUpdateEventData.GameInfo game) throws Exception {
        CommonFactory factory = SyvonexApplication.getInstance().getCommonFactory();
        // Counts the callbacks reached after a successful login: any deep-link or intent callback
        // bumps it. A failed login leaves it at zero, so the await below fails the test after its
        // 500 rounds.
        AtomicInteger handled = new AtomicInteger();
        new LoginPresenter(new LoginPresenter.LoginCallback() {
            @Override public void onLoginFailed(app.login.LoginExecutor e) {}
            @Override public void onDeepLinkJoin(Intent i, List<String> ids) { handled.incrementAndGet(); }
            @Override public void onSharingDeepLink(String a, String l, Intent i) { handled.incrementAndGet(); }
            @Override public void onUserInfoLoaded() {}
            @Override public void handleIntent(Intent intent) { handled.incrementAndGet(); }
            @Override public void onAuthSuccess() {}
        }, factory, SyvonexApplication.getInstance().getClientId())
                .login(new LoginData("admin@riverside.test", "admin-pass-1", new DeviceToken("push-1", "Pixel")));
        // Blocks until one of those callbacks has run, so the token store holds the session before
        // events are created with its access token.
        await(() -> handled.get() > 0);
        PrivacyPolicyStore.Companion.create(SyvonexApplication.getInstance()).setPrivacyPolicyShown();
        createEvents("Match ", events, offset, game);
        // The events exist before AppStart.launch runs, so whatever the start loads already
        // includes them.
        return AppStart.launch(8);
    }

    /** Events of the seed club starting {@code offset} ms from now, created as CreateEventPresenter does. */
    public static void createEvents(String name, int count, long offset) throws Exception {
        createEvents(name, count, offset, CreateUpdateEventData.GameInfo.Companion.withCameraTypeOnly("pano"));
    }

    static void createEvents(String name, int count, long offset, CreateUpdateEventData.GameInfo game) throws Exception {
        CommonFactory factory = SyvonexApplication.getInstance().getCommonFactory();
        // The access token is read once, here, so the caller must already be logged in.
        EventService service = factory.getServiceFactory().getRxServiceWithConverter(factory.getApiHelper(),
                EventService.class, factory.getTokenStore().getAccessToken(), EventGsonProvider.INSTANCE.selectGson(false));
        for (int i = 0; i < count; i++) {
            // Start times fall on whole seconds and are one hour apart per index. With now =
            // 1,234,567 ms, offset 3,600,000 and i = 1: start = 1,234,000 + 3,600,000 + 3,600,000
            // = 8,434,000. The end date below adds 5,400,000 ms, so each event lasts 90 minutes.
            // The long literal keeps i * 3_600_000L in long arithmetic.
            long start = System.currentTimeMillis() / 1000 * 1000 + offset + i * 3_600_000L;
            // Each request runs to completion before the next one starts, and its name is the
            // prefix plus the index, e.g. "Match " and 0 give "Match 0".
            run(new CreateUpdateEventRequest(new CreateUpdateEventData(name + i, Payment.PAYMENT_FREE,
                    Permission.ALL, new Date(start + 5_400_000L), new Date(start), new ConnectedSystemData("cam-1", "Pitch camera"),
                    game, "club-1"), service));
        }
    }

    /**
     * Executes the use case and blocks until it emits or fails, and the last onNext value wins. A
     * use case that completes without emitting, or emits null, makes await fail. An error is
     * rethrown wrapped in AssertionError. The cast is unchecked, so a wrong T only fails at the
     * caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public static <T> T run(UseCase useCase) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        useCase.execute(new Subscriber<Object>() {
            @Override public void onCompleted() {}
            @Override public void onError(Throwable e) { error.set(e); }
            @Override public void onNext(Object o) { result.set(o); }
        });
        await(() -> result.get() != null || error.get() != null);
        if (error.get() != null) throw new AssertionError(error.get());
        return (T) result.get();
    }

    /** Runs the main looper (its clock too, so frames lay views out) until the condition holds, for at most 500 rounds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so one that already holds costs no idling.
        // Each round advances the looper clock 20 ms and sleeps 10 ms of wall time, at most 10 s
        // of looper time and 5 s of sleep in all.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            // The wall-clock sleep gives work on other threads time to progress between looper
            // rounds.
            Thread.sleep(10);
        }
        // A final check lets a condition that became true in the last round pass, and fails the
        // test otherwise.
        assertTrue(done.getAsBoolean());
    }
}
