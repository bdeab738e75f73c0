package com.syvonex.player.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.ClipEventPrefs;
import butterknife.internal.DebouncingOnClickListener;
import com.syvonex.player.R;
import com.syvonex.player.SyvonexApplication;
import io.realm.Realm;
import com.syvonex.player.ui.main.NavigationActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import start.AppStart;

/** Test-side steps of the start flows: what the device and the job scheduler do between the app's own calls. */
public final class StartFlow {
    private StartFlow() {
    }

    /** Screens the flows opened, so a screen started from any of them is followed and all can be closed. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private static final Set<Activity> seen = new LinkedHashSet<>();

    /** Lets the main looper and the window run, then opens the activities the app started, as AppStart.launch does. */
    public static Activity follow(Activity current, int rounds) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        seen.add(current);
        for (int i = 0; i < rounds; i++) {
            for (int frame = 0; frame < 10; frame++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                AppStart.draw(current);
                Thread.sleep(5); // lets the backend calls on real threads get on
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            for (Activity screen : seen) {
                if (next == null) {
                    next = shadowOf(screen).getNextStartedActivity();
                }
            }
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, next).setup().windowFocusChanged(true);
                screens.add(screen);
                current = screen.get();
                seen.add(current);
            }
        }
        return current;
    }

    /** Closes every screen the flows opened, as when the app's process ends. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        seen.clear();
    }

    /** Follows the app until it shows the given screen (or 20 s have passed) and returns the current screen. */
    public static Activity until(Activity current, Class<? extends Activity> screen) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!screen.isInstance(current) && System.currentTimeMillis() < end) {
            current = follow(current, 1);
        }
        return current;
    }

    /** Runs the main looper until the condition holds (or 20 s have passed). */
    public static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** Runs the work the app enqueued with JobIntentService, as the system's job scheduler would. */
    public static void runJobs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            scheduler.cancel(job.getId());
            Class<? extends Service> cls = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
            Method work = cls.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            work.invoke(Robolectric.setupService(cls), new Intent(app, cls));
        }
    }

    /** Texts of every toast shown so far (the app's toasts carry their text in a custom view). */
    public static List<String> toastTexts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (toast.getView() != null) {
                AppStart.texts(toast.getView(), texts);
            }
        }
        return texts;
    }

    /**
     * A fresh install in a new process: the singletons that outlive a Robolectric test hold the
     * previous test's application, and the app's preferences singleton its data (e.g. a session
     * token of that test's backend), all but its environment. Call before AppStart.startBackend().
     */
    public static void newProcess() throws Exception {
        Field prefs = ClipEventPrefs.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        // The environment keys stay: the app's requests on other threads set the default environment when they find
        // none, which could land over the stand-in's custom URL.
        SharedPreferences data = (SharedPreferences) prefs.get(ClipEventPrefs.getInstance(RuntimeEnvironment.getApplication()));
        SharedPreferences.Editor editor = data.edit();
        for (String key : data.getAll().keySet()) {
            if (!key.startsWith("preference_current_") && !key.equals("pref_prev_env_type")) {
                editor.remove(key);
            }
        }
        editor.commit();
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled"); // re-enabled by a post the last test may not have run
        clicks.setAccessible(true);
        clicks.set(null, true);
        screens.clear();
        seen.clear();
        Realm.deleteRealm(SyvonexApplication.getInstance().getRealm());
    }

    /** From the first start: accepts the policy and returns the start screen. */
    public static Activity startScreen() throws Exception {
        Activity policy = AppStart.launch(8);
        policy.findViewById(R.id.accept).performClick();
        return until(policy, StartActivity.class);
    }

    /** Types the credentials into the login tab and sends them (the push token arriving first). */
    public static void sendLogin(Activity start, String email, String password) throws Exception {
        ((EditText) start.findViewById(R.id.email_input)).setText(email);
        ((EditText) start.findViewById(R.id.password_input)).setText(password);
        start.findViewById(R.id.login_button).performClick();
        runJobs();
    }

    /** Logs the seed admin in from the first start; returns the navigation screen. */
    public static Activity loginAsAdmin() throws Exception {
        Activity start = startScreen();
        sendLogin(start, "admin@riverside.test", "admin-pass-1");
        return until(start, NavigationActivity.class);
    }
}
