/*
 * Launches the app the way the launcher does and checks that the first activity is the splash
 * screen. It also checks the activity runs under SyvonexApplication with its factory set up and
 * its logo view inflated.
 */
package com.syvonex.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.BackendServer;
import com.syvonex.player.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppStart;

/** The app starts from the manifest's launcher through its own application class. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheSplashThroughTheApplication() throws Exception {
        // The backend runs before launch, and the finally block stops it even when an assertion
        // fails.
        BackendServer server = AppStart.startBackend();
        try {
            Activity activity = AppStart.launch(0);
            assertTrue(activity instanceof SplashActivity);
            assertSame(SyvonexApplication.getInstance(), activity.getApplication());
            assertNotNull(SyvonexApplication.getInstance().getCommonFactory());
            assertNotNull(activity.findViewById(R.id.splash_logo));
        } finally {
            server.stop();
        }
    }
}
