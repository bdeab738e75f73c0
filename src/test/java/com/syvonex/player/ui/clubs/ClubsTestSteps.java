package com.syvonex.player.ui.clubs;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.login.LoginPresenter;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.api.model.user.DeviceToken;
import com.syvonex.player.core.api.model.user.LoginData;
import com.syvonex.player.core.api.model.user.SignUpData;

import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Test side of the club flows: sign-up and login through the app's LoginPresenter, waiting, finding rows. */
public final class ClubsTestSteps {
    private ClubsTestSteps() {}

    /** Signs a new user up (or logs one in, with a null name) as the start screen does; returns the screen it opens. */
    public static Intent enter(String name, String email, String password) throws Exception {
        AtomicReference<Intent> next = new AtomicReference<>();
        LoginPresenter presenter = new LoginPresenter(new LoginPresenter.LoginCallback() {
            @Override public void onLoginFailed(app.login.LoginExecutor e) {}
            @Override public void onDeepLinkJoin(Intent i, List<String> ids) { next.set(i); }
            @Override public void onSharingDeepLink(String a, String l, Intent i) { next.set(i); }
            @Override public void onUserInfoLoaded() {}
            @Override public void handleIntent(Intent intent) { next.set(intent); }
            @Override public void onAuthSuccess() {}
        }, SyvonexApplication.getInstance().getCommonFactory(), SyvonexApplication.getInstance().getClientId());
        if (name != null) {
            presenter.signUp(new SignUpData(name, "DE", email, password, password, null, null, null));
        } else {
            presenter.login(new LoginData(email, password, new DeviceToken("push-1", "Pixel")));
        }
        await(() -> next.get() != null);
        return next.get();
    }

    /**
     * A new user signs up, finds the seed club in the club search and asks to join; the club's admin then
     * starts the app, sees the pending badge in my area's clubs and opens the club's members screen.
     */
    public static android.app.Activity askToJoinThenOpenTheMembers(backend.BackendServer server, String email) throws Exception {
        askToJoin(server, email);
        android.app.Activity main = logInAndStart("admin@riverside.test", "admin-pass-1");
        RecyclerView mine = myClubs(main).getView().findViewById(com.syvonex.player.R.id.user_clubs);
        await(() -> row(mine, "FC Riverside") != null && "1".contentEquals(((TextView) row(mine, "FC Riverside")
                .findViewById(com.syvonex.player.R.id.count_of_notifications)).getText()));
        row(mine, "FC Riverside").findViewById(com.syvonex.player.R.id.move_layout).performClick();
        android.app.Activity manage = com.syvonex.player.ui.login.StartFlow.follow(main, 2);
        RecyclerView members = manage.findViewById(com.syvonex.player.R.id.notification_list);
        await(() -> row(members, "Ann Runner") != null);
        return manage;
    }

    /** The backend stand-in with the seed's club by the river in Berlin and one more about 500 km away in Munich. */
    public static backend.BackendServer startBackendWithTwoClubs() throws Exception {
        com.google.gson.JsonObject seed;
        try (java.io.InputStream in = backend.BackendServer.class.getResourceAsStream("seed.json")) {
            seed = com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        }
        seed.getAsJsonArray("clubs").add(com.google.gson.JsonParser.parseString("{\"id\":\"club-2\",\"name\":\"FC Faraway\",\"status\":\"active\","
                + "\"location\":{\"id\":\"loc-2\",\"lat\":48.137,\"lng\":11.575,\"name\":\"Far pitch\"}}"));
        java.io.File file = java.io.File.createTempFile("seed", ".json");
        java.nio.file.Files.writeString(file.toPath(), seed.toString());
        System.setProperty("backend.seed", file.getPath());
        try {
            return start.AppStart.startBackend();
        } finally {
            System.clearProperty("backend.seed");
        }
    }

    /** Opens the link as the device does: the launcher activity started with the link as its data; follows to the screen. */
    public static android.app.Activity openLink(android.net.Uri link, Class<? extends android.app.Activity> screen) throws Exception {
        // the manifest's image-loader provider, created at the process start on a device
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).setData(link);
        android.app.Activity launcher = org.robolectric.Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), intent).setup().windowFocusChanged(true).get();
        return com.syvonex.player.ui.login.StartFlow.until(launcher, screen);
    }

    /** A new user signs up, finds the seed club in the club search and asks to join. */
    public static void askToJoin(backend.BackendServer server, String email) throws Exception {
        Intent next = enter("Ann Runner", email, "pass-1234");
        org.junit.Assert.assertEquals(ClubsInviteActivity.class.getName(), next.getComponent().getClassName());
        ClubsInviteActivity invite = org.robolectric.Robolectric.buildActivity(ClubsInviteActivity.class, next).setup().get();
        RecyclerView found = invite.findViewById(com.syvonex.player.R.id.list);
        ((android.widget.EditText) invite.findViewById(com.syvonex.player.R.id.search_module)).setText("River");
        await(() -> row(found, "FC Riverside") != null);
        row(found, "FC Riverside").findViewById(com.syvonex.player.R.id.join_club).performClick();
        await(() -> clubsOf(server, email).contains("\"status\":\"pending\""));
    }

    /** A push message as the messaging service hands it to the app: its type, its data JSON and other data pairs. */
    public static void push(String type, String data, String... pairs) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("type", type);
        bundle.putString("data", data);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        org.robolectric.Robolectric.setupService(com.syvonex.player.gcm.GcmMessageHandlerService.class)
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(bundle));
    }

    /** The backend's clubs of the user with that email, as JSON text. */
    public static String clubsOf(backend.BackendServer server, String email) {
        for (com.google.gson.JsonObject user : server.users()) {
            com.google.gson.JsonObject attributes = user.getAsJsonObject("attributes");
            if (email.equals(attributes.get("email").getAsString())) {
                return attributes.get("clubs").toString();
            }
        }
        return null;
    }

    /** Logs in as the start screen does, with the policy accepted, and starts the app: its main screen. */
    public static android.app.Activity logInAndStart(String email, String password) throws Exception {
        enter(null, email, password);
        app.policy.PrivacyPolicyStore.Companion.create(SyvonexApplication.getInstance()).setPrivacyPolicyShown();
        return start.AppStart.launch(8);
    }

    /** The clubs tab of my area on the main screen. */
    public static com.syvonex.player.ui.management.users.ClubsFragment myClubs(android.app.Activity main) throws Exception {
        AtomicReference<androidx.fragment.app.Fragment> profile = new AtomicReference<>();
        await(() -> {
            // a tap on the bottom tab, past the screen's 500 ms tap throttle
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            main.findViewById(com.syvonex.player.R.id.action_feed_my_area).performClick();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            profile.set(((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager()
                    .findFragmentById(com.syvonex.player.R.id.content));
            return profile.get() instanceof com.syvonex.player.ui.main.user_profile.UserProfileFragment
                    && profile.get().getView() != null;
        });
        AtomicReference<com.syvonex.player.ui.management.users.ClubsFragment> found = new AtomicReference<>();
        await(() -> {
            ((androidx.viewpager.widget.ViewPager) profile.get().getView().findViewById(com.syvonex.player.R.id.view_pager)).setCurrentItem(2, false);
            for (androidx.fragment.app.Fragment f : profile.get().getChildFragmentManager().getFragments()) {
                if (f instanceof com.syvonex.player.ui.management.users.ClubsFragment && f.getView() != null) {
                    found.set((com.syvonex.player.ui.management.users.ClubsFragment) f);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** The list row showing the text, or null. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for at most about ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
