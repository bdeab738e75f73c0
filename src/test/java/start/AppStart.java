package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.syvonex.player.SyvonexApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (see README): runs the app in its host, Robolectric. It starts the backend
 * stand-in on loopback and points the app's custom environment at it, starts the activity that the
 * manifest names as launcher through the real application class, lets the app's own start sequence
 * run, prints the screen it reached and saves a PNG screenshot of it. Not a test: it asserts nothing.
 */
public class AppStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the backend stand-in and sets it as the app's custom environment, as the About screen does. */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = BackendServer.start(0);
        SyvonexApplication.getInstance().getCommonFactory().getApiHelper().setCustomUrl(server.baseUrl());
        return server;
    }

    /** Starts the launcher activity and follows the activities the app starts, as a device would. */
    public static Activity launch(int rounds) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = start(intent);
        Class<?> splash = current.getClass();
        long patience = System.currentTimeMillis() + 20_000;
        for (int i = 0; i < rounds; i++) {
            for (int frame = 0; frame < 10; frame++) {
                ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
                draw(current);
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            if (next != null && next.getComponent() != null) {
                current = start(next);
            } else if (current.getClass() == splash && org.robolectric.shadows.ShadowDialog.getLatestDialog() == null
                    && System.currentTimeMillis() < patience) {
                // the splash waits on the network: on a busy machine that takes more rounds
                Thread.sleep(50);
                i--;
            }
        }
        return current;
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The window manager gives a shown window the focus, as on a device.
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
    }

    /** Draws the window in software, as a device's display does each frame (drawables animate on draw). */
    public static Bitmap draw(Activity activity) {
        return draw(activity.getWindow().getDecorView());
    }

    /** Draws a window's root view in software. */
    public static Bitmap draw(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            BackendServer server = startBackend();
            System.out.println("Backend stand-in: " + server.baseUrl());
            Activity activity = launch(Integer.getInteger("start.rounds", 10));
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getName());
            System.out.println("Texts: " + texts(root, new ArrayList<>()));
            Bitmap bitmap = draw(activity);
            File png = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
            server.stop();
        }
    }
}
