// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger (app events go to
// Facebook's servers): activating the app is only counted locally.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    private static int activations;

    public static synchronized void activateApp(Application application) {
        activations++;
    }

    public static synchronized int getActivations() {
        return activations;
    }
}
